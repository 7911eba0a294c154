/*
 * Shows a paged, pull-to-refresh list of questions that a CMQAList fetches in the mode given to
 * newInstance. The list view's callbacks (onRefresh, onLoadMore, hasMore) drive the CMQAList, and
 * its OnUpdateDataFinish ends the load and redraws QAAdapter's rows. The menu's ask button opens
 * CMQAAskFragment as a dialog for a result, and onFragmentResult then reloads the list. A tapped
 * row puts its question in CMGlobal's shared CMQaUIData before the detail page is pushed.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.soldenor.blxt.R;
import com.soldenor.mlplayer.business.CMItem;
import com.soldenor.mlplayer.business.CMQAList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TQAItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;

/**
 * Questions: all (mode 1) or the user's own (mode 2). A row opens the question; the ask button
 * opens the form, and the list reloads when a question was asked.
 */
public class CMQAListFragment extends BaseFragment implements IMCommon.IMUpdateDataListener,
		XRecyclerView.IXListViewListener, BaseActivity.OnFragmentResultListener {

	/**
	 * The request code that onFragmentResult matches to know the ask dialog has closed.
	 */
	private static final int REQUEST_ASK = 1;
	private XRecyclerView mListView = null;
	private QAAdapter mAdapter = null;
	/**
	 * Made once per fragment instance and kept when the view is rebuilt, so the rows already
	 * loaded stay with the adapter.
	 */
	private CMQAList mQAList = null;

	public static CMQAListFragment newInstance(int mode, Object item, String title) {
		CMQAListFragment f = new CMQAListFragment();
		Bundle bd = new Bundle();
		bd.putInt("mode", mode);
		bd.putString("title", title);
		f.setArguments(bd);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A missing title argument falls back to the plain question-list string.
		String title = getArguments().getString("title");
		setTitle(title != null ? title : getString(R.string.qa));
		// Inside the main screen the left button opens the side menu; on any other screen it goes
		// back.
		if (getActivity() instanceof CMMainUI) {
			setLeftOnClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((CMMainUI) getActivity()).OpenLeftMenu();
				}
			});
		} else {
			setLeftBack();
		}
		setMenu(R.menu.menu_qa);
		setMenuOnClick(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				((BaseActivity) getActivity()).startDialogFragmentForResult(CMQAAskFragment.newInstance(), REQUEST_ASK,
						CMQAListFragment.this);
				return true;
			}
		});
		// The list and adapter are built together on the first pass only; QAAdapter reads mQAList
		// directly, so it must exist before any row binds.
		if (mQAList == null) {
			mQAList = new CMQAList();
			mAdapter = new QAAdapter(getActivity());
		}
		// The listener is set again on every pass, so this fragment gets the load results even
		// after its view was rebuilt.
		mQAList.SetListener(this, null);
		mListView = (XRecyclerView) getView().findViewById(R.id.list);
		mListView.setAdapter(mAdapter);
		mListView.setmIXListViewListener(this);
		// Posted to the view's queue, so the first load starts after this method returns; the null
		// check covers a view destroyed before the post runs.
		mListView.post(new Runnable() {
			@Override
			public void run() {
				if (mListView != null) {
					mListView.refreshData();
				}
			}
		});
	}

	@Override
	public void onDestroyView() {
		// Cleared so that load results, dialog results or the posted refresh arriving after the
		// view is gone do nothing.
		mListView = null;
		super.onDestroyView();
	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		// Any result of the ask dialog, whatever its result code, reloads from the first page.
		if (requestCode == REQUEST_ASK && mListView != null) {
			mListView.refreshData();
		}
	}

	@Override
	public void onRefresh() {
		// The first page of the mode stored by newInstance: 1 for all questions, 2 for the user's
		// own.
		mQAList.GetQuestionList(getArguments().getInt("mode"), "");
	}

	@Override
	public void onLoadMore() {
		mQAList.RequestMore();
	}

	@Override
	public boolean hasMore() {
		return !mQAList.IsEnd();
	}

	@Override
	public void OnUpdateDataProgress(int nPercent) {
	}

	@Override
	public void OnUpdateDataFinish(int Result) {
		// A result that comes in after the view is destroyed is dropped; the rows stay in mQAList
		// for the next view.
		if (mListView != null) {
			mListView.finishLoad(Result);
			mAdapter.notifyDataSetChanged();
			showCallbackMsg(Result);
		}
	}

	@Override
	public void selectFirstOfList() {
		if (mListView != null) {
			mListView.setSelection(0);
		}
	}

	/** The question rows; a tap opens the question. */
	private class QAAdapter extends ItemAdapter {
		QAAdapter(Context c) {
			super(c);
		}

		@Override
		public int getItemCount() {
			return mQAList.size();
		}

		@Override
		public CMItem getItem(int position) {
			return mQAList.get(position);
		}

		@Override
		public void onBindViewHolder(XRecyclerView.ViewHolder holder, int position) {
			super.onBindViewHolder(holder, position);
			// Added after the base binding, since ItemAdapter sets a tap listener for content rows
			// only, not for question rows.
			holder.setOnItemClickListener(new XRecyclerView.OnItemClickListener() {
				@Override
				public void onItemClick(View v, int position) {
					TQAItem item = mQAList.get(position);
					if (item != null) {
						// The tapped question is handed on through the shared CMQaUIData before
						// the detail page is pushed with its ID.
						CMGlobal.getInstance().mQaUIData.item = item;
						((BaseActivity) getActivity()).PushFragmentToDetails(CMQDetailFragment.newInstance(item.GetID()));
					}
				}
			});
		}
	}
}
