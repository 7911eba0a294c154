/*
 * Shows a paged content list for one category node, with a grid of its subcategories on top that
 * picks which category ID the list loads. onActivityCreated finds the node in the shared
 * CMCategory tree and builds CultureAdapter, whose constructor builds the top-level CateAdapter
 * and sets cateStr. Grid clicks, including clicks in popup dialogs of nested CateAdapters, write
 * cateStr and call recyclerView.refreshData(). CultureAdapter is the list's IXListViewListener, so
 * its onRefresh requests cateStr through CMBrowser. Results come back to OnUpdateDataFinish, which
 * ends the load state and redraws.
 */
package com.soldenor.mlplayer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldenor.blxt.R;
import com.soldenor.mlplayer.business.CMBrowser;
import com.soldenor.mlplayer.business.CMCatItem;
import com.soldenor.mlplayer.business.CMCategory;
import com.soldenor.mlplayer.business.CMCategoryItem;
import com.soldenor.mlplayer.business.CMItem;
import com.soldenor.mlplayer.business.CMMyInfo;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.train.CMSignInfoFragment;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.ui.recyclerview.itemDecoration.DividerGridItemDecoration;
import com.soldenor.mlplayer.ui.recyclerview.layoutManager.FullyGridLayoutManager;
import com.soldenor.mlplayer.utils.DialogUtils;

import java.util.HashMap;
import java.util.Map;

public class CMBrowserCulDetailFragment extends BaseFragment implements
		BaseActivity.OnFragmentResultListener, IMCommon.IMUpdateDataListener{
	private int index;
	/**
	 * A negative value makes onActivityCreated use the parent node itself instead of one of its
	 * children.
	 */
	private int childIndex = 0;
	private DividerGridItemDecoration mItemDecoration;
	CMCategoryItem mItem = null;
	CultureAdapter mAdapter = null;
	private static final String ARGS_TITLE = "ARGS_TITLE";
	private static final String ARGS_ID = "ARGS_ID";
	/**
	 * Category ID sent with the next request. It comes from the arguments, is replaced by the
	 * CultureAdapter constructor with the first grid entry's ID, and is then rewritten by grid
	 * clicks.
	 */
	String cateStr = null;
	String mTitle = null;
	XRecyclerView recyclerView = null;

	public static CMBrowserCulDetailFragment newInstance(int index,
			int childIndex) {
		CMBrowserCulDetailFragment f = new CMBrowserCulDetailFragment();
		Bundle bd = new Bundle();
		bd.putInt("index", index);
		bd.putInt("childIndex", childIndex);
		f.setArguments(bd);
		return f;
	}
	
	/**
	 * With this form, index and childIndex keep their defaults of 0, so onActivityCreated resolves
	 * the node from category 0, child 0.
	 */
	public static CMBrowserCulDetailFragment newInstance(String sID ,String sTitle) {
		CMBrowserCulDetailFragment f = new CMBrowserCulDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putString(ARGS_TITLE, sTitle);
		bundle.putString(ARGS_ID, sID);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bd = getArguments();
		if (bd != null){
			cateStr = bd.getString(ARGS_ID);
			// A missing or empty ID means the fragment was built with the index/childIndex form.
			if (TextUtils.isEmpty(cateStr))
			{
				index = bd.getInt("index");
				childIndex = bd.getInt("childIndex");
			} else {
				mTitle = bd.getString(ARGS_TITLE);
			}
		}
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
		mItemDecoration = new DividerGridItemDecoration(getActivity());
		// GetItem(0) of the category at index serves as the parent node. If childIndex names no
		// child, the method returns before any adapter or header is set up.
		CMCategoryItem parentItem = (CMCategoryItem) CMCategory.GetInstance()
				.get(index).GetItem(0);
		if (parentItem != null) {
			if (childIndex >= 0) {
				mItem = (CMCategoryItem) parentItem.GetItem(childIndex);
				if (mItem == null) {
					return;
				}
			} else {
				mItem = parentItem;
			}
			
			setTitle(CMCategory.GetInstance().get(index).GetTitle());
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
			
			recyclerView = (XRecyclerView) getView().findViewById(R.id.list);
			mAdapter = new CultureAdapter(getActivity(), this);
			recyclerView.setAdapter(mAdapter);
			recyclerView.setmIXListViewListener(mAdapter);
			
			// Posted so it runs after the view is attached. A count of 1 or less means only the
			// category row exists, so the first load is started here and skipped when items are
			// already present.
			getView().post(new Runnable() {

				@Override
				public void run() {
					if (mAdapter.getItemCount() <= 1) {
						recyclerView.refreshData();
					}
				}
			});
		}

	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		// Only request code 2 with RESULT_OK is handled. A returned signId that is null or empty
		// opens nothing.
		if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
			String id = data.getStringExtra("signId");
			if (id != null && id.length() != 0) {
				CMSignInfoFragment f = CMSignInfoFragment.newInstance(id, 1,-1);
				((BaseActivity) getActivity()).PushFragmentToDetails(f);
			}
		}
	}

	public static class ViewHolder extends XRecyclerView.ViewHolder {
		TextView textView = null;

		public ViewHolder(View itemView, XRecyclerView.OnItemClickListener onItemClickListener) {
			super(itemView);
			textView = (TextView) itemView.findViewById(R.id.textView);
			setOnItemClickListener(onItemClickListener);
		}
	}

	/**
	 * Adapter for the subcategory grid. The inline instance shows mItem's children, and each child
	 * that has children of its own gets a dialog instance.
	 */
	public class CateAdapter extends RecyclerView.Adapter<ViewHolder> {
		public static final int DEF_COL = 3;
		private CMCategoryItem mItem = null;
		private int selectedIndex = 0;
		/**
		 * In dialog mode, position 0 is an extra cell that stands for the whole parent category.
		 */
		private boolean mIsDialog = false;
		private Dialog cateDialog = null;
		/**
		 * Cache of dialog adapters keyed by child ID, so a dialog keeps its selection between
		 * openings.
		 */
		private Map<String, CateAdapter> childAdapters = null;

		public CateAdapter(CMCategoryItem item, boolean isDialog) {
			mItem = item;
			mIsDialog = isDialog;
			childAdapters = new HashMap<String, CateAdapter>();
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = null;
			if (mIsDialog) {
				v = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.li_course_cate_detail_dialog, parent, false);
			} else {
				v = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.li_course_cate_detail1, parent, false);
			}
			return new ViewHolder(v, onItemClickListener);
		}

		private XRecyclerView.OnItemClickListener onItemClickListener = new XRecyclerView.OnItemClickListener() {

			@Override
			public void onItemClick(View v, int position) {
				// Dismissal only happens once a dialog has been handed over through setCateDialog.
				if (mIsDialog && cateDialog != null) {
					cateDialog.dismiss();
				}
				CMCategoryItem childItem = getItem(position);
				if (childItem == null) {
					// A null item is the whole-category cell. It loads mItem's own ID unless that
					// cell is already selected.
					if (selectedIndex == position){
						return;
					}
					cateStr = mItem.GetID();
					recyclerView.refreshData();
				} else {
					if (childItem.GetItemCount() != 0 && !mIsDialog) {
						// 有子类 弹出
						CateAdapter childAdpater = childAdapters.get(childItem
								.GetID());
						// Dialog adapters are built on first use and reused afterwards.
						if (childAdpater == null) {
							childAdpater = new CateAdapter(childItem, true);
							childAdapters.put(childItem.GetID(), childAdpater);
						}
						// Choosing a different child opens its dialog with its "all" cell
						// selected, while tapping the current child again keeps the previous
						// choice.
						if (selectedIndex != position) {
							childAdpater.setSelectedIndex(0);
						}
						DialogUtils.createRecyclerDialog(v.getContext(),
								childAdpater, DEF_COL);
					}
					// Tapping the already selected cell only reopens the dialog. It neither
					// reloads the list nor changes the selection.
					if (selectedIndex == position) {
						return;
					}
					cateStr = childItem.GetID();
					recyclerView.refreshData();
				}
				selectedIndex = position;
				notifyDataSetChanged();
			}
		};

		public void setCateDialog(Dialog cateDialog) {
			this.cateDialog = cateDialog;
		}

		/**
		 * Dialog positions are shifted by one. For example, position 0 becomes -1 and returns null
		 * (the "all" cell), and position 3 returns child 2.
		 */
		public CMCategoryItem getItem(int position) {
			if (mIsDialog)
			{
				position--;
			}
			// Any position outside the range set by getItemCount also yields null.
			if (position < 0 || position > getItemCount() -1) {
				return null;
			}
			return (CMCategoryItem) mItem.GetItem(position);
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			CMCategoryItem item = getItem(position);
			if (item == null) {
				holder.textView.setText(R.string.all);
			} else {
				holder.textView.setText(item.GetTitle());
			}
			// The selected state lets the cell layout highlight the current choice.
			if (selectedIndex == position) {
				holder.textView.setSelected(true);
			} else {
				holder.textView.setSelected(false);
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setSelectedIndex(int selectedIndex) {
			this.selectedIndex = selectedIndex;
		}

		@Override
		public int getItemCount() {
			// Child count capped at 14, plus one cell. For example, 20 children give 15 cells and
			// 5 give 6. With no children the grid is empty.
			int count = mItem.GetItemCount();
			if (count != 0) {
				if (count > 14){
					count = 14;
				}
				count++;
			}
			return count;
		}
	}

	public static class CulCategoryHolder extends XRecyclerView.ViewHolder {
		RecyclerView recyclerView = null;

		public CulCategoryHolder(View itemView) {
			super(itemView);
			recyclerView = (RecyclerView) itemView
					.findViewById(R.id.recyclerView);
		}
	}

	public class CultureAdapter extends ItemAdapter implements XRecyclerView.IXListViewListener{
		public static final int VIEW_TYPE_CATEGORY = 10;
		private CateAdapter cateAdapter = null;
		public CultureAdapter(Context c, IMCommon.IMUpdateDataListener listener){
			super(c);
			cateAdapter = new CateAdapter(mItem, false);
			cateStr = cateAdapter.getItem(0).GetID();
			mContenthandler = new CMBrowser(listener);
		}
		@Override
		public int getItemCount() {
			// One extra row holds the category grid.
			return super.getItemCount() + 1;
		}
		@Override
		public CMItem getItem(int position) {
			CMItem item = null;
			// Position 0 holds the first loaded item only if it is a CMCatItem; otherwise it is
			// the grid row. When such an item exists, position 1 becomes the grid row and later
			// rows map to position - 1. For example, position 2 shows loaded item 1.
			if (position == 0) {
				if (mContenthandler.size() > 0){
					if(!(super.getItem(position) instanceof CMCatItem)){
						return null;
					}
					item = super.getItem(position);
				}
			}  else if (position != 1 || getItem(0) == null){
				item = super.getItem(position - 1);
			}
			return item;
		}
		@Override
		public int getItemViewType(int position) {
			// A null item marks the grid row, so it gets its own view type.
			return getItem(position) == null ? VIEW_TYPE_CATEGORY : super
					.getItemViewType(position);
		}
		@Override
		public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			XRecyclerView.ViewHolder holder = null;
			if (viewType == VIEW_TYPE_CATEGORY) {
				View v = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.li_cul_category, parent, false);
				holder = new CulCategoryHolder(v);
			} else {
				holder = super.onCreateViewHolder(parent, viewType);
			}
			return holder;
		}
		@Override
		public void onBindViewHolder(XRecyclerView.ViewHolder holder, int position) {
			// The decoration is removed before it is added, so rebinding a recycled row does not
			// stack duplicate dividers.
			if (getItemViewType(position) == VIEW_TYPE_CATEGORY) {
				((CulCategoryHolder) holder).recyclerView
						.removeItemDecoration(mItemDecoration);
				((CulCategoryHolder) holder).recyclerView
						.setLayoutManager(new FullyGridLayoutManager(
								getActivity(), CateAdapter.DEF_COL));
				((CulCategoryHolder) holder).recyclerView
						.addItemDecoration(mItemDecoration);
				((CulCategoryHolder) holder).recyclerView
						.setAdapter(cateAdapter);
			} else {
				super.onBindViewHolder(holder, position);
			}
		}
		
		/**
		 * A fresh first page is requested for the current cateStr under the "course" type.
		 * onLoadMore continues that same request.
		 */
		@Override
		public void onRefresh() {
			((CMBrowser)mContenthandler).Request("course", cateStr);
		}
		@Override
		public void onLoadMore() {
			((CMBrowser)mContenthandler).RequestMore();
		}
		@Override
		public boolean hasMore() {
			return !mContenthandler.IsEnd();
		}
		
	}

	@Override
	public void OnUpdateDataProgress(int nPercent) {
	}

	@Override
	public void OnUpdateDataFinish(int Result) {
		// The callback can arrive after the view is destroyed, and then there is nothing to
		// update.
		if (getView() == null) {
			return;
		}
		cancelWait();
		recyclerView.finishLoad(Result);
		mAdapter.notifyDataSetChanged();
		
		// A count of 1 means no content rows remain beside the grid row, so the empty view is
		// shown.
		if (mAdapter.getItemCount() == 1) {
			recyclerView.getEmptyView().setVisibility(View.VISIBLE);
		}
		showCallbackMsg(Result);
	}
}
