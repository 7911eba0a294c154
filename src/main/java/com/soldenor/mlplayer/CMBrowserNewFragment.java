/*
 * Frames a content list under a toolbar. The title comes from the category at the index argument,
 * else from the text argument. In CMMainUI the left button is the user's head image and opens the
 * left menu; elsewhere it is a back arrow. The body is a child fragment: position courses for
 * index -2, else an inner list that loads pages of a category's items through a CMBrowser. That
 * CMBrowser reports back to the inner list, which then updates the view and shows the result's
 * message.
 */
package com.soldenor.mlplayer;

import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldenor.blxt.R;
import com.soldenor.mlplayer.business.CMBrowser;
import com.soldenor.mlplayer.business.CMCategory;
import com.soldenor.mlplayer.business.CMCategoryItem;
import com.soldenor.mlplayer.business.CMMyInfo;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;

/**
 * The content of a category (the news tab and its like), or, for index -2, the position courses:
 * the title and the list.
 */
public class CMBrowserNewFragment extends BaseFragment {

	/** The list shown inside; a second tap on the tab scrolls it to the top. */
	public BaseFragment currentInnerFragment = null;

	public static CMBrowserNewFragment newInstance(int index, String text) {
		CMBrowserNewFragment f = new CMBrowserNewFragment();
		Bundle bd = new Bundle();
		bd.putInt("index", index);
		bd.putString("text", text);
		f.setArguments(bd);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_browser_new, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		int index = getArguments().getInt("index");
		String title = getArguments().getString("text");
		// Negative indexes skip the category lookup, so -2 always takes its title from the text
		// argument.
		CMCategoryItem item = index >= 0 ? CMCategory.GetInstance().get(index) : null;
		setTitle(item != null ? item.GetTitle() : title);
		if (getActivity() instanceof CMMainUI) {
			setLeftNaviImg(Uri.parse(CMMyInfo.GetInstance().GetHeadimage()));
			setLeftOnClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((CMMainUI) getActivity()).OpenLeftMenu();
				}
			});
		} else {
			setLeftBack();
		}
		// Position courses bring their own title bar.
		getView().findViewById(R.id.toolbar).setVisibility(index == -2 ? View.GONE : View.VISIBLE);
		// The child fragment manager restores its fragments on re-creation, so an inner fragment
		// found here is reused; replacing it again would start a second list and lose the loaded
		// one.
		Fragment inner = getChildFragmentManager().findFragmentById(R.id.content_inner);
		if (inner == null) {
			// With no category the list asks with empty type and id; the order is always empty
			// here.
			inner = index == -2 ? CMWorkingFragment.newInstance(title)
					: CMBrowserInnerFragment.newInstanceOrder(this, item == null ? "" : item.GetType(),
							item == null ? "" : item.GetID(), index, "");
			getChildFragmentManager().beginTransaction().replace(R.id.content_inner, inner).commit();
		}
		currentInnerFragment = (BaseFragment) inner;
	}

	/**
	 * One list of content items of a category in one order, loaded page by page.
	 */
	public static class CMBrowserInnerFragment extends PageFragment implements AppBarLayout.OnOffsetChangedListener,
			IMCommon.IMUpdateDataListener, XRecyclerView.IXListViewListener {

		private XRecyclerView mListView = null;
		private ItemAdapter mAdapter = null;

		/**
		 * @param parent the page holding this list
		 * @param sType  the category's type
		 * @param sCate  the category's id
		 * @param index  the category's index
		 * @param sOrder the order of the list
		 */
		public static CMBrowserInnerFragment newInstanceOrder(Fragment parent, String sType, String sCate, int index, String sOrder) {
			CMBrowserInnerFragment f = new CMBrowserInnerFragment();
			Bundle bd = new Bundle();
			bd.putString("type", sType);
			bd.putString("cate", sCate);
			bd.putInt("index", index);
			bd.putString("order", sOrder);
			f.setArguments(bd);
			return f;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.ui_list_page, container, false);
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// The adapter and its CMBrowser outlive onDestroyView, so items already loaded stay
			// when the view is rebuilt. The CMBrowser gets this fragment as its listener, so
			// results arrive in OnUpdateDataFinish.
			if (mAdapter == null) {
				mAdapter = new ItemAdapter(getActivity());
				mAdapter.mContenthandler = new CMBrowser(this);
			}
			mListView = (XRecyclerView) getView().findViewById(R.id.list);
			mListView.setAdapter(mAdapter);
			mListView.setmIXListViewListener(this);
			// Only an empty list loads itself. The post delays the refresh until the list has been
			// attached, and the null check skips it if the view was destroyed first.
			if (mAdapter.getItemCount() == 0) {
				mListView.post(new Runnable() {
					@Override
					public void run() {
						if (mListView != null) {
							mListView.refreshData();
						}
					}
				});
			}
		}

		@Override
		public void onDestroyView() {
			// A nulled list tells late callbacks (load results, bar offsets, the posted refresh)
			// that there is no view left to touch.
			mListView = null;
			super.onDestroyView();
		}

		/**
		 * A refresh asks for the first page again with the type, cate and order from the
		 * arguments; later pages come from onLoadMore.
		 */
		@Override
		public void onRefresh() {
			((CMBrowser) mAdapter.mContenthandler).RequestOrder(getArguments().getString("type"), getArguments().getString("cate"),
					getArguments().getString("order"));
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
			// A result that comes after the view is gone is dropped, message included. A result of
			// 0 shows no message unless toastStr was set.
			if (mListView != null) {
				mListView.finishLoad(Result);
				mAdapter.notifyDataSetChanged();
				showCallbackMsg(Result);
			}
		}

		/** Pull-to-refresh only while the bar above is fully shown. */
		@Override
		public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
			if (mListView != null) {
				// An offset of 0 means the bar is fully out; once the bar is scrolled up, for
				// example to -40, refresh is off.
				mListView.setRefreshEnable(verticalOffset == 0);
			}
		}

		@Override
		public void selectFirstOfList() {
			if (mListView != null) {
				mListView.setSelection(0);
			}
		}
	}
}
