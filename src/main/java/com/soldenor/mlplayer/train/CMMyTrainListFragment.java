/*
 * Lists the user's trainings in an XRecyclerView. onActivityCreated reads the mode and title
 * arguments, sets up TrainListAdapter as both adapter and pull listener, and posts a first refresh
 * while the list is empty. A refresh calls StartLoad, which creates CMMyTrainList on first use,
 * registers this fragment as its listener and requests the first page; OnUpdateDataFinish then
 * ends the loading state and redraws. Tapping a row stores the item in the shared mytrainItem and
 * pushes CMMyTrainTabStripFragment. When shown inside a CMBrowserNewFragment, the fragment also
 * registers itself as that parent's current inner fragment.
 */
package com.soldenor.mlplayer.train;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.blxt.R;
import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMBrowserNewFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.business.CMMyTrainList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TMyTrainItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;

/**
 * 我的培训
 */
public class CMMyTrainListFragment extends BaseFragment implements IMCommon.IMUpdateDataListener, AdapterView.OnItemClickListener 
{

	XRecyclerView mlistView = null;
	TrainListAdapter mAdapter = null;
	CMMyTrainList mTrainList = null;
	
	View  titleView;
	/**
	 * 0 keeps the title bar; 1 hides it.
	 */
	private int  mode = 0;

	/**
	 * Default factory: mode 0 and no custom title.
	 */
	public static CMMyTrainListFragment newInstance() {
		CMMyTrainListFragment f = new CMMyTrainListFragment();
		Bundle bd = new Bundle();
		bd.putInt("mode", 0);
		f.setArguments(bd);
		return f;
	}

	/**
	 * Same as mode 0, with a title that replaces the my_train default outside the main UI.
	 */
	public static CMMyTrainListFragment newInstance(String title)
	{
		CMMyTrainListFragment f = new CMMyTrainListFragment();
		Bundle bd = new Bundle();
		bd.putInt("mode", 0);
		bd.putString("title", title);
		f.setArguments(bd);
		return f;
	}

	/**
	 * Lets the caller pick the mode, e.g. 1 to embed the list without its own title bar.
	 */
	public static CMMyTrainListFragment newInstance(int mode) {
		CMMyTrainListFragment f = new CMMyTrainListFragment();
		Bundle bd = new Bundle();
		bd.putInt("mode", mode);
		f.setArguments(bd);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.ui_list, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Every factory here sets arguments, so they are read directly; a missing "title" becomes
		// null.
		mode = getArguments().getInt("mode", 0);
		String str	=getArguments().getString("title");
		
		// Title and back button are set only outside the main UI; an empty title falls back to
		// my_train.
		if (!(getActivity() instanceof CMMainUI)) {
			if(TextUtils.isEmpty(str)){
				setTitle(R.string.my_train);	
			}
			else{
				setTitle(str);
			}
			setLeftBack();
		}

		titleView = getView().findViewById(R.id.titlebar);
		
		if (mode == 1)
			titleView.setVisibility(View.GONE);
		
			 mlistView  = (XRecyclerView)getView().findViewById(R.id.list);
			 mAdapter = new TrainListAdapter();
			 mlistView.setAdapter(mAdapter);
			 mlistView.setmIXListViewListener(mAdapter);
			 mlistView.removeItemDecoration();
		
               // The count is 0 while mTrainList is still null, so the first set-up always posts
               // an initial refresh; the runnable rechecks mlistView in case the view was already
               // destroyed.
               if (mAdapter != null && mAdapter.getItemCount() == 0)
                {
	                 mlistView.post(new Runnable() {
			
			        @Override
			        public void run() {
				         if (mlistView != null)
					 mlistView.refreshData();
			          }
		        });
                 }
	}

	@Override
	protected void emptyRefresh() 
	{
		// A tap on the empty view triggers the same refresh as a pull.
		mlistView.refreshData();
		super.emptyRefresh();
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}

	@Override
	public void onDestroyView() 
	{
		if (mlistView != null)
		{
			mlistView.setAdapter(null);
			// Cleared so posted runnables and selectFirstOfList skip a destroyed list.
			mlistView = null;
		}
		if (mTrainList != null)
		{
			// Stops outstanding requests when the view is destroyed.
			mTrainList.Cancel();
		}
		super.onDestroyView();
	}

	@Override
	public void OnUpdateDataFinish(int Result) 
	{
		
		// The wait indicator is dismissed even when the view is gone.
		cancelWait();
		
		// Results arriving after the view is destroyed are not drawn.
		if (getView() != null)
		{
			// EmptyType.Train picks the empty-state shown when the result leaves no rows.
			mlistView.finishLoad(EmptyType.Train, Result);
			mAdapter.notifyDataSetChanged();
			showCallbackMsg(Result);
		}
		
	}

	@Override
	public void OnUpdateDataProgress(int nPercent) 
	{
     
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) 
	{
	}
	
	public void StartLoad()
	{
		// The list is created once and reused by later refreshes; the listener is set again each
		// time before the first page is requested.
		if (mTrainList == null)
			mTrainList = new CMMyTrainList();
		
		mTrainList.SetListener(this);
		mTrainList.RequestTrainApplyList();
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		
		// When visible inside a CMBrowserNewFragment, this fragment is recorded as the parent's
		// current inner fragment.
		if (isVisibleToUser)
		{
			if (getParentFragment() != null && getParentFragment() instanceof CMBrowserNewFragment)
			{
				((CMBrowserNewFragment)getParentFragment()).currentInnerFragment = this;
			}
		}
	}
	
	@Override
	public void selectFirstOfList() {
		super.selectFirstOfList();
		// Scrolls back to the first row only when there are rows to show.
		if (mlistView != null && mAdapter.getItemCount() > 0)
			mlistView.smoothScrollToPosition(0);
	}
	
	public static class ViewHolder extends XRecyclerView.ViewHolder  {
		SimpleDraweeView  leftImg;
		TextView  textTitle;

		public ViewHolder(View itemView) {
			super(itemView);
			leftImg  = (SimpleDraweeView)itemView.findViewById(R.id.defaultimage);
			textTitle = (TextView)itemView.findViewById(R.id.textview);

		}
	}
	
	
	/**
	 * Reads rows directly from the outer mTrainList and sends pull gestures back to StartLoad and
	 * RequestMore.
	 */
	private class TrainListAdapter extends RecyclerView.Adapter <ViewHolder>  implements XRecyclerView.IXListViewListener
	{
		

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_trainlist, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, final int position) {
            TMyTrainItem item = (TMyTrainItem)getItem(position);
            holder.textTitle.setText(item.GetTitle());
            holder.leftImg.setImageURI(Uri.parse(item.GetIcon()), getActivity());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
                      // The item is looked up again by position when clicked, then stored in the
                      // shared mytrainItem that CMMyTrainInfoFragment reads.
                      TMyTrainItem item = (TMyTrainItem) getItem(position);
                      if (item != null)
                      {
                         CMGlobal.getInstance().mTrainUIData.mytrainItem = item;
                         CMMyTrainTabStripFragment f = CMMyTrainTabStripFragment.newInstance(item.GetID(), 0, false);
                         ((BaseActivity)getActivity()).PushFragmentToDetails(f);
                       }
				}
			});
		}

		@Override
		public int getItemCount() {
			// Reports zero rows until StartLoad has created the list.
			return mTrainList == null ? 0 : mTrainList.size();
		}

		public Object getItem(int position) {
			return mTrainList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as its id.
			return position;
		}

		@Override
		public void onRefresh() {
			// A pull-to-refresh restarts from the first page through StartLoad.
			StartLoad();
		}

		@Override
		public void onLoadMore() {
			// Requests the next page of the current list.
			mTrainList.RequestMore();
		}

		@Override
		public boolean hasMore() {
			// False when no list exists yet or the list reports its end, which stops further
			// load-more calls.
			return mTrainList != null && !mTrainList.IsEnd();
		}
		
	}

}
