/*
 * Shows training applications in three swipeable tabs: not yet applied, applied and finished. The
 * outer fragment sets the title and left navigation, then links a SmartTabLayout to a
 * ViewPagerCustom whose MyAdapter lazily creates one CMApplyListInnerFragment per tab, passing
 * that tab's TABS key as its "flag". Each inner fragment owns a CMTrainApplyList, and its
 * CMApplyAdapter both renders rows and turns XRecyclerView refresh and load-more gestures into
 * list requests. The list reports back through OnUpdateDataFinish, which ends the loading state
 * and redraws. The static STATE labels are filled by the outer fragment's onActivityCreated, so
 * that must run before an "applied" row binds.
 */
package com.soldenor.mlplayer.train;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldenor.blxt.R;
import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.PageFragment;
import com.soldenor.mlplayer.business.CMTrainApplyList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TTrainApplyItem;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.ui.smarttablayout.SmartTabLayout;

import java.util.ArrayList;

public class CMApplyListFragment extends BaseFragment {
	
		//tag属性，资源文件多语言level属性
	public static final String[] TABS = { "noapply", "applied", "over" };
	/**
	 * String resource ids in the same order as TABS; MyAdapter resolves them once into page
	 * titles.
	 */
	public static final int[] TITLES = { R.string.train_noapply, R.string.train_applied, R.string.train_over };
	
	/**
	 * Shared by all instances and filled only while null, so labels are resolved once in the
	 * language active at that time; indices 0 to 3 are read as pass codes, e.g. GetIsPass() == 1
	 * selects the train_applied_success_tag text.
	 */
	public static ArrayList<String> STATE = null;
	
	public static CMApplyListFragment newInstance(Bundle bd)
	{
		CMApplyListFragment f = new CMApplyListFragment();
		f.setArguments(bd);
		return f;
	}
	
    private SmartTabLayout rbgTab = null;
    private ViewPagerCustom  mViewPager = null;
    private  MyAdapter   mAdapter  = null;
    /**
     * Not reassigned here, so the pager always opens on the first tab ("noapply").
     */
    private  int       mCurCheckPosition = 0;
	    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.ui_examcenter, container, false);
		return v;
	 }
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The child fragment manager nests the tab pages inside this fragment rather than in the
		// activity.
		mAdapter = new MyAdapter(getChildFragmentManager(), getActivity());
		
		String mTitle = null;
		if (getArguments() != null) {
			mTitle = getArguments().getString("title");
		}
		// A missing or empty "title" argument falls back to the train_apply string.
		if (mTitle == null || mTitle.length() == 0) {
			setTitle(getString(R.string.train_apply));
		} else {
			setTitle(mTitle);
		}
		
		// Inside the main UI this is a root screen with no left button; elsewhere it was pushed
		// and gets a back button.
		if (getActivity() instanceof CMMainUI) {
			this.setLeftNavNone();
		} else {
			this.setLeftBack();
		}
		
		 rbgTab = (SmartTabLayout)getView().findViewById(R.id.radiogroup);
		 mViewPager  = (ViewPagerCustom)getView().findViewById(R.id.contentViewPagerExam);
		 
		 mViewPager.setAdapter(mAdapter);
		 mViewPager.setCurrentItem(mCurCheckPosition);
		 	
		 // The tab strip is attached after the pager has its adapter, so it can read the three
		 // page titles.
		 rbgTab.setViewPager(mViewPager);
		 
		 // Later instances reuse the labels built by the first one.
		 if (STATE == null)
		 {
			 STATE = new ArrayList<String>();
			 STATE.add(getString(R.string.train_applied_auditing));
			 STATE.add(getString(R.string.train_applied_success_tag));
			 STATE.add(getString(R.string.train_applied_nopass2));
			 STATE.add(getString(R.string.train_over));
			 
		 }
	}

	/**
	 * One list page for a single tab; the flag picks which applications are requested and how rows
	 * are drawn.
	 */
	public static class CMApplyListInnerFragment extends PageFragment implements IMCommon.IMUpdateDataListener, BaseActivity.OnFragmentResultListener
	{
		/**
		 * Request code used when opening the detail dialog and checked again in onFragmentResult.
		 */
		public static final int REUQEST_TO_INFO = 1;
		private XRecyclerView mListView = null;
		private String mFlag = null;
		private CMTrainApplyList mApplyList = null;
		private CMApplyAdapter mApplyAdapter = null;
		/**
		 * Set when onSelected arrives before the view and adapter exist; onActivityCreated then
		 * runs the deferred refresh.
		 */
		private boolean   mNeedLoad = false;
		
		public CMApplyListInnerFragment() {}
		
		public static CMApplyListInnerFragment newInstance(String flag)
		{
			CMApplyListInnerFragment f = new CMApplyListInnerFragment();
			Bundle b = new Bundle();
			b.putString("flag", flag);
			f.setArguments(b);
			return f;
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.list, container, false);
			return v;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			
			Bundle bd = getArguments();
			 if (bd != null)
			 {
				 mFlag = bd.getString("flag");
			 }
			 // Without arguments the page behaves as the "noapply" tab.
			 if (mFlag == null) {
				 mFlag = "noapply";
			 }
			 
			 mApplyList = new CMTrainApplyList();
			 // Registers this fragment so the list's finish callback reaches OnUpdateDataFinish.
			 mApplyList.SetListener(this);
			 
			 mListView  = (XRecyclerView)getView().findViewById(R.id.list);
			 mApplyAdapter = new CMApplyAdapter(mApplyList, mFlag);
			 mListView.setAdapter(mApplyAdapter);
			 // The adapter is also the pull listener, so refresh and load-more go straight to
			 // mApplyList.
			 mListView.setmIXListViewListener(mApplyAdapter);
			 
			 if (mNeedLoad)
			 {
				 mNeedLoad = false;
				 // Posted so the refresh starts after onActivityCreated has returned; the runnable
				 // rechecks mListView because the view may be gone by then.
				 getView().post(new Runnable() {
					
					@Override
					public void run() {
						if (mListView != null)
							mListView.refreshData();
					}
				});
			 }
		}

		@Override
		public void onDestroyView() {
			if (mApplyList != null)
			{
				// Stops outstanding list requests while the view is being torn down.
				mApplyList.Cancel();
			}
			if (mListView != null)
			{
				mListView.setAdapter(null);
				// Cleared so posted refresh runnables find null and do nothing.
				mListView = null;
			}
			super.onDestroyView();
		}

		@Override
		protected void onSelected() {
			// If the view and adapter are ready, refresh now; otherwise remember the request in
			// mNeedLoad for onActivityCreated.
			if (getView() != null && mApplyAdapter != null)
			{
				mNeedLoad = false;
				getView().post(new Runnable() {
					
					@Override
					public void run() {
						if (mListView != null)
							mListView.refreshData();
					}
				});
			}
			else {
				mNeedLoad = true;
			}
		}

		@Override
		public void OnUpdateDataProgress(int nPercent) {
			
		}

		@Override
		public void OnUpdateDataFinish(int Result) {
			// Callbacks can arrive after the view is destroyed; the update is skipped then.
			if (getView() != null)
			{
				mListView.finishLoad(Result);
				mApplyAdapter.notifyDataSetChanged();
				
				showCallbackMsg(Result);
			}
		}
		
		public class CMApplyAdapter extends RecyclerView.Adapter<ViewHolder> implements XRecyclerView.IXListViewListener 
		{
			private CMTrainApplyList  mApplylist =null;
			private String  mFlag = null;
			
			public CMApplyAdapter(CMTrainApplyList applyList, String flag)
			{
				mApplylist = applyList;
				mFlag  = flag;
			}

			@Override
			public int getItemCount() {
				return mApplylist.size();
			}

			@Override
			public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_train_apply, parent, false);
	            return new ViewHolder(v);
			}
			
			public Object getItem(int position)
			{
				return mApplylist.get(position);
			}

			/**
			 * Title and address are set first, then the flag decides which of time, address and
			 * state stay visible.
			 */
			public void onBindViewHolder(ViewHolder holder, final int position) {
				TTrainApplyItem item = (TTrainApplyItem)getItem(position);
				
				holder.textTitle.setText(item.GetTitle());
				holder.textAddr.setText(item.GetAddress());
				holder.textState.setVisibility(View.VISIBLE);
				holder.textAddr.setVisibility(View.VISIBLE);
				
				String time = item.GetTrainTime();
				// For applied rows the state label comes from STATE by pass code, the time shown
				// switches to the applied time, and the address is hidden; e.g. code 2 shows the
				// train_applied_nopass2 label in the state_error color.
				if (mFlag.equalsIgnoreCase("applied")) {
					String str = STATE.get(item.GetIsPass());
					
					if (str != null) {
						holder.textState.setText(str);
					}
					else {
						holder.textState.setVisibility(View.GONE);
					}
					
					time = item.GetAppliedTime();
					holder.textAddr.setVisibility(View.GONE);
					
					int colorId;
					// Code 0 uses text_important and 1 uses state_success; any other code falls to
					// state_error.
					switch (item.GetIsPass()) {
					case 0:
						colorId = R.color.text_important;
						break;
					case 1:
						colorId = R.color.state_success;
						break;
					default:
						colorId = R.color.state_error;
						break;
					}
					holder.textState.setTextColor(getResources().getColor(colorId));
				}
				else if (mFlag.equalsIgnoreCase("over"))
				{
					holder.textAddr.setVisibility(View.GONE);
					holder.textState.setVisibility(View.GONE);
				}
				else {
					holder.textState.setVisibility(View.GONE);
					holder.textAddr.setVisibility(View.GONE);
				}

				holder.textTime.setText(time);
				// Clicking stores the item in the shared mTrainUIData.applyItem and opens
				// CMApplyInfoFragment; the dialog's result returns to this inner fragment's
				// onFragmentResult.
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The item is fetched again by the bound position at click time.
						TTrainApplyItem item = (TTrainApplyItem)getItem(position);
						if (item != null)
						{
							CMGlobal.getInstance().mTrainUIData.applyItem = item;
							CMApplyInfoFragment f = CMApplyInfoFragment.newInstance(item.GetID(), 0, position);
							
							((BaseActivity)getActivity()).startDialogFragmentForResult(f, REUQEST_TO_INFO, CMApplyListInnerFragment.this);
						}
					}
				});
			}

			@Override
			public void onRefresh() {
				// A refresh requests the list again for this tab's flag, while RequestMore
				// continues the current list.
				mApplylist.RequestTrainApplyList(mFlag);
			}

			@Override
			public void onLoadMore() {
				mApplylist.RequestMore();
			}

			@Override
			public boolean hasMore() {
				// False when there is no list or the list reports its end, which stops further
				// load-more calls.
				return mApplylist != null && !mApplylist.IsEnd();
			}
		}
		
		@Override
		public void onFragmentResult(int requestCode, int resultCode,
				Intent data) {
			// An "index" extra that is present and not -1 removes that row; e.g. index 3 calls
			// RemoveSuccessItem(3) and redraws, while a null Intent leaves the list unchanged.
			if (requestCode == REUQEST_TO_INFO)
			{
				int index = -1;
				if (data != null)
					index = data.getIntExtra("index", -1);
				if (index != -1) {
					mApplyList.RemoveSuccessItem(index);
					mApplyAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	 
     /**
      * Builds each page fragment on first request and keeps it by position in mFragments.
      */
     public static class MyAdapter extends FragmentPagerAdapter {
		 private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
		 private ArrayList<String> mTitles = new ArrayList<String>();

        public MyAdapter(FragmentManager fm, Context cxt)
        {
            super(fm);


            // Titles are resolved from TITLES once, in the constructor.
            int count = TITLES.length;
            for (int i = 0; i < count; i++) {
				mTitles.add(cxt.getString(TITLES[i]));
			}
            
        }

        private Fragment newItem(int position)
		{
			Fragment fg = CMApplyListInnerFragment.newInstance(TABS[position]);
			return fg;
		}


        @Override
        public Fragment getItem(int position) {
            Fragment f = null;
			// A cached, non-null fragment for the position is returned as is.
			if (mFragments.size() > position)
			{
				f = mFragments.get(position);
				if (f != null)
					return f;
			}
			
			// Pads with nulls up to the position; e.g. a first call for position 2 on an empty
			// list adds three nulls and then fills slot 2, leaving 0 and 1 empty until requested.
			while (mFragments.size() <= position)
			{
				mFragments.add(null);
			}
			f = newItem(position);
			mFragments.set(position, f);
			return f;
        }

        @Override
        public int getCount() {
            // Always three pages, one per TABS entry.
            return TABS.length;
        }
        
        public CharSequence getPageTitle(int position )
		{
			return mTitles.get(position);
		}

    }
     
     /**
      * Holds the four text views of an li_train_apply row, looked up once per inflated row.
      */
     public static class ViewHolder extends XRecyclerView.ViewHolder {
 		TextView textTitle;
 		TextView textTime;
 		TextView textAddr;
 		TextView textState;

 		public ViewHolder(View itemView) {
 			super(itemView);
 			textTitle = (TextView) itemView.findViewById(R.id.title);
 			textTime = (TextView) itemView.findViewById(R.id.traintime);
 		    textAddr = (TextView) itemView.findViewById(R.id.address);
 		    textState = (TextView) itemView.findViewById(R.id.state);
 		}
 	}

}
