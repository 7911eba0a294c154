package com.soldenor.mlplayer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldenor.blxt.R;
import com.soldenor.mlplayer.business.CMContenthandler;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;

/**
 * A page with a title and a list of content items loaded page by page; a row opens its item.
 * The pages built on it say which list and how it loads.
 */
public abstract class CMListPageFragment extends BaseFragment implements IMCommon.IMUpdateDataListener,
		XRecyclerView.IXListViewListener {

	protected XRecyclerView mListView = null;
	protected ItemAdapter mAdapter = null;

	/** The list, made once. */
	protected abstract CMContenthandler createList();

	/** The rows; a page may handle a tap itself. */
	protected ItemAdapter createAdapter() {
		return new ItemAdapter(getActivity());
	}

	/** Asks for the first page. */
	protected abstract void load(CMContenthandler list);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(getArguments() == null ? "" : getArguments().getString("title", ""));
		setLeftBack();
		if (mAdapter == null) {
			mAdapter = createAdapter();
			mAdapter.mContenthandler = createList();
			mAdapter.mContenthandler.SetListener(this);
		}
		mListView = (XRecyclerView) getView().findViewById(R.id.list);
		mListView.setAdapter(mAdapter);
		mListView.setmIXListViewListener(this);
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
		mListView = null;
		super.onDestroyView();
	}

	@Override
	public void onRefresh() {
		load(mAdapter.mContenthandler);
	}

	@Override
	public void onLoadMore() {
		mAdapter.mContenthandler.RequestMore();
	}

	@Override
	public boolean hasMore() {
		return !mAdapter.mContenthandler.IsEnd();
	}

	@Override
	public void OnUpdateDataProgress(int nPercent) {
	}

	@Override
	public void OnUpdateDataFinish(int Result) {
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

	protected static Bundle titled(String title) {
		Bundle bd = new Bundle();
		bd.putString("title", title);
		return bd;
	}
}
