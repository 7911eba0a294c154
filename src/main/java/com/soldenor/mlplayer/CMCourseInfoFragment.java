/*
 * Shows a course detail screen: a header with title, view count, credit, thumbnail and a like
 * button, above a tabbed pager whose pages come from a resource array. When the activity is
 * created it wires the toolbar menu, binds the pager to the tab strip and starts a course request
 * for the id from the arguments. The result arrives in OnUpdateDataFinish, which fills the shared
 * item through GetClassItem and refreshes the header, menu and pages through updateView. The same
 * item and course info objects are handed to the description and courseware tabs. Rating and
 * favorite results come back through listener callbacks that return early once the view is gone.
 */
package com.soldenor.mlplayer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.blxt.R;
import com.soldenor.mlplayer.business.CMCourseDownload;
import com.soldenor.mlplayer.business.CMCourseInfo;
import com.soldenor.mlplayer.business.CMFavorites;
import com.soldenor.mlplayer.business.CMReportData;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TClassItem;
import com.soldenor.mlplayer.hudong.CMInteractiveFragment;
import com.soldenor.mlplayer.ui.smarttablayout.SmartTabLayout;
import com.soldenor.mlplayer.utils.DialogUtils;

public class CMCourseInfoFragment extends BaseFragment implements 
	        IMCommon.IMUpdateDataListener, 
	        IMCommon.IMRatingListener, 
	        BaseActivity.OnFragmentResultListener{
	
    
    
    private  PageAdapter  mPageAdapter=null;
    /**
     * Course id read from the "id" argument in onCreate; it stays empty when no arguments were
     * set, and it is the key for every RequestCourseAndClass call.
     */
    private  String 	  sId="";
    private  CMCourseInfo mCourseInfo=null;

	TextView textTitle=null;
	TextView textTv=null;
	TextView textCredit=null;
	SimpleDraweeView imageCourse=null;
	ViewPager   viewPager=null;
	SmartTabLayout smartTab=null;
    Button  mButPv;
    /**
     * Single item shared by the header, the toolbar actions and the description tab. It is filled
     * first from the browser data and later by GetClassItem, so later fills reach the tab that
     * already holds it.
     */
    TClassItem item=new TClassItem();
    

	/**
	 * Packs the values into arguments so they are restored with the fragment; onCreate reads back
	 * the "id" value.
	 */
	public static CMCourseInfoFragment newInstance(int index, String sId,  int model){
		CMCourseInfoFragment f=new CMCourseInfoFragment();
        Bundle bd=new Bundle();
        bd.putInt("index", index);
        bd.putString("id", sId);
        bd.putInt("model",model);
        f.setArguments(bd);
        return f;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extral=getArguments();
        if (extral!=null)
        {
        	sId=extral.getString("id");
        }
    }

    
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
    	View v = inflater.inflate(R.layout.ui_courseinfo, container, false);
    	return v;
    }
    
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);   
        // The favorites helper is one shared instance, so a request that is still running is
        // cancelled before this screen starts using it.
        if (CMFavorites.GetInstance().IsRunning())
        	CMFavorites.GetInstance().Cancel();
        
        // The child fragment manager is used because the pages are fragments nested inside this
        // one.
        mPageAdapter = new PageAdapter(getChildFragmentManager());
        setLeftBack();
        
        
        setMenu(R.menu.menu_courseinfo);
        setMenuOnClick(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.menu_fav:
                        CMFavorites.GetInstance().SetListener(mFavoriteListener);
                        // The toggle is sent with the current favorite flag, and its result is
                        // handled by mFavoriteListener, which updates the icon and the message.
                        CMFavorites.GetInstance().ToggleFavorite(item.GetID(),item.GetIsFav());
                        break;
                        
                    case R.id.menu_download:
                        
                        // Downloading needs at least one courseware item. Every item is flagged
                        // first so Append queues the whole course, and a return of -1 shows the
                        // failure toast.
                        if (mCourseInfo!=null && mCourseInfo.size()!=0) {                            
                            CMCourseDownload downloader = CMCourseDownload.GetInstance();                             
                            // Mark every courseware item for download
                            for (int i=0;i<mCourseInfo.size();i++){
                                mCourseInfo.SetCoursewareFlag(i,1);
                            }
                            
                            if (-1 == downloader.Append(mCourseInfo)){
                                toastShow(getString(R.string.adddownfail));
                            }
                            else{
                                toastShow(R.string.adddownsucc);
                            }
                        }
                        else{
                            toastShow(R.string.adddownfail);
                        }
                        break;
                        
                    case R.id.menu_share:
                        Bundle bundle = new Bundle();
                        bundle.putInt("selectmode", 4);
                        bundle.putInt("model", item.GetModel());
                        bundle.putString("flag", item.GetFlag());
                        bundle.putString("title", item.GetTitle());
                        bundle.putString("desc", item.GetDesc());
                        bundle.putString("image", item.GetThumbs());
                        bundle.putString("sid", item.GetID());

                        CMInteractiveFragment fragment = CMInteractiveFragment.newInstance(1, bundle);
                        ((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
                        break;
                }
                return true;
            }
        });
        
        textTitle=(TextView)getView().findViewById(R.id.course_title);
        textTv=(TextView)getView().findViewById(R.id.vc);
        
        mButPv=(Button)getView().findViewById(R.id.pvbutton);
        textCredit=(TextView)getView().findViewById(R.id.credit);
        imageCourse=(SimpleDraweeView)getView().findViewById(R.id.leftimage);
        viewPager=(ViewPager)getView().findViewById(R.id.viewPager);
        smartTab=(SmartTabLayout)getView().findViewById(R.id.radiogroup);
        
            
        viewPager.setAdapter(mPageAdapter);
        smartTab.setViewPager(viewPager);
        
        
        // An existing course info object is kept. Its listener is pointed at this fragment, so
        // OnUpdateDataFinish receives the result. The wait indicator starts only if a request was
        // actually issued, and OnUpdateDataFinish cancels it.
        if (mCourseInfo==null) mCourseInfo=new CMCourseInfo();
        mCourseInfo.SetListener(this, null);
        mCourseInfo.SetRequestType(1);
        if (mCourseInfo.RequestCourseAndClass(sId))
        	startWait();
        
        // When the browser data already holds an item, the header is drawn at once from that copy,
        // before the network result arrives.
        if (CMGlobal.getInstance().mBrowserUIData.item!=null){
        	item.CopyFromTBrowserItem(CMGlobal.getInstance().mBrowserUIData.item);
        	item.Refresh();
        	updateView();
        }
        
    }
    
    
    
    /**
     * Pages are cached in a SparseArray keyed by their title resource id rather than by position.
     * Each tab's fragment is therefore built once, and updateAll can reach it later to push fresh
     * data.
     */
    public  class PageAdapter extends FragmentPagerAdapter {
    	 SparseArray<Fragment> fragments=null;
   	     int   titles[]=null;
   	     FragmentManager fm=null;
    	
   	     public PageAdapter(FragmentManager fm){
    		 super(fm);
    		 this.fm=fm;
    		 // Each array entry must be a string resource id; an entry that is not one yields 0,
    		 // which matches no tab in newItem.
    		 TypedArray array = getResources().obtainTypedArray(R.array.tab_courseinfo);
    		 titles=new int[array.length()];
    		 for (int i=0;i<titles.length;i++){
    			 titles[i]=array.getResourceId(i, 0);
    		 }
    		 
    		 array.recycle();
    		 fragments=new SparseArray<Fragment>();
    	 }
    	 
    	 
    	 private   Fragment  newItem(int position){
    		     Fragment fg=null;
    		     // A title id that matches none of the three cases returns null.
    		     switch (titles[position]){
    		     case  R.string.courseinfo_desc:
    		    		 fg=CMCourseInfoDescFragment.newInstance(item);
    		    	     break;
    		    	     
    		     case R.string.courseinfo_warelist:
    		    		 fg=CMCourseInfoWareFragment.newInstance(mCourseInfo);
    		    		 break;
    		    		 
    		     case R.string.coursecomment:
    		    		 fg=CMCommentFragment.newInstance("", item.GetID(), item.GetFlag(), "", item.GetEnablecomment());
    		    		 break;    		    		
    		     }
    		 
    		     return fg;
    	 }
    	 
    	 
    	 public    Fragment  getFragment(int id){
    		 return fragments.get(id);
    	 }
    	 
    	 /**
    	  * Reuses the cached fragment, or the one that the fragment manager still holds under the
    	  * page's tag when the view was built again. A tagged fragment was added before and is
    	  * re-attached. A new one is added with the tag container id plus position, computed as a
    	  * number: id 100 at position 2 gives "102".
    	  */
    	 @Override
    	 public Object instantiateItem(ViewGroup container, int position) {        
    	        Fragment fragment = fm.findFragmentByTag("" + (container.getId() + position));
    	        if (fragment != null) {
    	            // A fragment found by tag after the view was rebuilt goes back into the cache,
    	            // so updateAll still reaches it.
    	            fragments.put(titles[position], fragment);
    	        } else {
    	            fragment = getItem(position);
    	        }
    	        FragmentTransaction ft = fm.beginTransaction();  	        
                // A fragment with a tag is already known to the manager and only needs attaching;
                // adding it again would insert it twice.
                if (fragment.getTag() != null) {
                    ft.attach(fragment);
                } else {
                    ft.add(container.getId(), fragment, "" + (container.getId() + position));
                }
             	        
               ft.commit();        
    	        return fragment;
    	    }  
    	 
    	 /**
    	  * Only the courseware and description pages receive new data here. The comment page keeps
    	  * the values it was built with, and pages that were never created are skipped.
    	  */
    	 public   void   updateAll(){
    		 for (int id : titles){
    			 Fragment f=fragments.get(id);
    			 if (f!=null){    				 
    				 if (f instanceof CMCourseInfoWareFragment){
    					 ((CMCourseInfoWareFragment) f).updateCourseInfo(mCourseInfo);
    				 }
    				 else if (f instanceof CMCourseInfoDescFragment){
    					 ((CMCourseInfoDescFragment)f).updateItem(item);
    				 }
    			 }
    		 }
    	 }
    	 
    	 
    	 @Override
    	 public   Fragment  getItem(int position){    		    
    		  // Lazily builds and caches a page. Later calls for the same position return the same
    		  // instance.
    		  Fragment f=fragments.get(titles[position]);
    		  if (f==null){
    			 f=newItem(position);
    			 fragments.put(titles[position],f);
    		  }
    			 
    		  return f;
    	 }

    	 @Override
    	 public int getCount() {
    		   return titles.length;
    	 }
    	 
    	 @Override
    	 public CharSequence getPageTitle(int position) {
    		    // Generate title based on item position
    		    return  getString(titles[position]);
    	 }   	 
    }
    
    
    
    /**
     * Updates the button before any answer arrives: it shows PV+1, marks the button selected and
     * disables it. OnRating re-enables it and reverts the count on failure, for example PV 7 shows
     * 8 and falls back to 7.
     */
    View.OnClickListener mValueListener=new  View.OnClickListener(){
		@Override
		public void onClick(View v) {			
			if (item.GetIsRated()){
				toastShow(getString(R.string.duplicaterating));
				return;
			}
			
			mButPv.setSelected(true);
			mButPv.setEnabled(false);
			mButPv.setText(String.valueOf(item.GetPV()+1));

			if (mCourseInfo!=null){
			    item.Rating();
			}
			
		}
  	};
    
    
    
    
	@Override
	public void OnRating(int nNewRating, int Result) {
	    if (getView()==null) return;
	    
		mButPv.setEnabled(true);
		if (Result==0){
		   toastStr=getString(R.string.ratingsuccess);
		}
		else if (Result==-14){
			toastStr=getString(R.string.duplicaterating);
		}
		else if (Result==8){
			toastStr = String.format(getString(R.string.networkerr), getString(R.string.like));
			mButPv.setSelected(false);
			mButPv.setText(String.valueOf(item.GetPV()));
		}
		else{
			mButPv.setSelected(false);
			mButPv.setText(String.valueOf(item.GetPV()));
		}
		
		showCallbackMsg(Result);
	}

    private void  loadUPdata(){    
        // Only when the course info yields the item is the item's listener set, so rating
        // callbacks reach OnRating, and the screen redrawn.
        if (mCourseInfo.GetClassItem(item)){  
            item.SetListener(null,this);
            updateView();            
        }               
    }

    
    private void   updateView(){
    	// The adapter is notified first, then data is pushed into the pages that already exist.
    	mPageAdapter.notifyDataSetChanged();
    	mPageAdapter.updateAll();

        Menu menu = mToolbar.getMenu();
        MenuItem menuItem = menu.findItem(R.id.menu_fav);
		menuItem.setIcon(item.GetIsFav() ? R.drawable.top_but_fav_fg_s : R.drawable.top_but_fav_fg_n);
        menuItem = menu.findItem(R.id.menu_download);
        menuItem.setVisible(item.GetEnabledownload());
        // parseBoolean gives false for null or any text other than "true" (case ignored), so
        // sharing stays hidden unless the property is set.
        Boolean enableShare = Boolean.parseBoolean(CMGlobal.getInstance().readPropertiesURL("hasInvi"));
        menuItem = menu.findItem(R.id.menu_share);
        menuItem.setVisible(enableShare);

        
    	textTitle.setText(item.GetTitle());
    	textTv.setText(String.format(getString(R.string.pvl), String.valueOf(item.GetVC())));
    	String str=item.GetCredit();
    	// The credit label is prefixed only when a value exists; an empty or null credit leaves
    	// the text empty.
    	if (str!=null && str.length()>0){
    	    str=getString(R.string.credit)+str;
    	}    	
    	textCredit.setText(str);    	
    	imageCourse.setImageURI(Uri.parse(item.GetThumbs()), getActivity());

    	mButPv.setText(String.valueOf(item.GetPV()));
    	// INVISIBLE rather than GONE keeps the button's space, so the layout does not shift.
    	if (item.GetEnablerating()){
    	    mButPv.setVisibility(View.VISIBLE);
    	}
    	else{
    	    mButPv.setVisibility(View.INVISIBLE);
    	}
    	
        mButPv.setSelected(item.GetIsRated());
        // The click listener is set again on every redraw, so only one handler stays attached.
        mButPv.setOnClickListener(mValueListener);   
    }
	

	@Override
	public void OnUpdateDataProgress(int nPercent) {
	
	}

	@Override
	public void OnUpdateDataFinish(int nRet) {
		// Late callbacks after the view is destroyed are ignored. Codes 0 and 4 count as success
		// and clear toastStr so no message appears; -17 shows a dialog that can only be dismissed
		// by closing the screen.
		if (getView() == null) return;
    	cancelWait();
    	if (nRet==0 || nRet==4){
    		toastStr=null;
    		loadUPdata();    		
    	}

		else if (nRet == -17) {
			DialogUtils.createAlertDialog(getActivity())
					.setMessage(R.string.nopowercourse)
					.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							finish();
						}
					})
					.setCancelable(false)
					.create()
					.show();
		}

		showCallbackMsg(nRet);
	}

	// 收藏成功的Listener
	private IMCommon.IMUpdateDataListener mFavoriteListener = new IMCommon.IMUpdateDataListener() {
		@Override
		public void OnUpdateDataProgress(int nPercent) {
		}

		@Override
		public void OnUpdateDataFinish(int Result) {
			if (getView() != null) {
				if (Result == 0) {
                    // Refresh re-reads the favorite state, so the icon and message reflect the new
                    // state rather than the old one.
                    item.Refresh();
                    Menu menu = mToolbar.getMenu();
                    MenuItem menuItem = menu.findItem(R.id.menu_fav);
                    menuItem.setIcon(item.GetIsFav() ? R.drawable.top_but_fav_fg_s : R.drawable.top_but_fav_fg_n);
					if (item.GetIsFav()) {
						toastStr = getString(R.string.favoritesuccess);
					} else {
						toastStr = getString(R.string.unfavoritesuccess);
					}
				}
				showCallbackMsg(Result);
			}
		}
	};
	

	@Override
	public void onResume() {
		super.onResume();
		
		// While a report upload is running, the course request waits for it to finish. The report
		// listener is cleared on its first call. The IsRunning check stops a second course request
		// from starting while one is in flight.
		if (CMReportData.GetInstance().IsRunning()){						
			CMReportData.GetInstance().SetListener(new IMCommon.IMSimpleResultListener(){
			    @Override				
				public void OnRequestFinish(int Result) {					
					CMReportData.GetInstance().SetListener(null);					
					
					if (!mCourseInfo.IsRunning() &&
					     mCourseInfo.RequestCourseAndClass(sId))
					{
						startWait();
					}
				}
			});
		}else{	
					
			if (!mCourseInfo.IsRunning() &&
				mCourseInfo.RequestCourseAndClass(sId))
			{
				startWait();
			}
		}
	}
	
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    }

    
    
	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 with RESULT_OK counts. The returned commentCount is added to the
		// stored total, defaulting to 0 if absent, for example 5 plus 2 gives 7.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
			int count = data.getIntExtra("commentCount", 0);
			item.SetCommentcount(item.GetCommentcount() + count);
			item.Update();
		}
	}

	/**
	 * Adds a delta to the comment total, and ignores the call once the view is gone.
	 */
	public void updateCommentCount(int count) {
		if (getView() == null || item == null) {
			return;
		}
		item.SetCommentcount(item.GetCommentcount() + count);
		item.Update();
	}
}
