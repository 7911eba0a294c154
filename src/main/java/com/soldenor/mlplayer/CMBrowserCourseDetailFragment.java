/*
 * Shows a course category as a tabbed pager of list pages under a grid of subcategory filters. The
 * category comes from the CMCategory singleton by parent and child index, or an explicit category
 * ID from the second factory sets the filter. The shared field cateStr holds the active category
 * ID. CateAdapter clicks change it, and refreshViewPager drops the cached pages so that MyAdapter
 * builds new ones from it. MyAdapter registers each page it creates as an app bar offset listener,
 * and onDestroyView removes them.
 */
package com.soldenor.mlplayer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldenor.blxt.R;
import com.soldenor.mlplayer.business.CMCategory;
import com.soldenor.mlplayer.business.CMCategoryItem;
import com.soldenor.mlplayer.business.CMMyInfo;
import com.soldenor.mlplayer.train.CMSignInfoFragment;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.ui.recyclerview.layoutManager.FullyGridLayoutManager;
import com.soldenor.mlplayer.ui.smarttablayout.SmartTabLayout;
import com.soldenor.mlplayer.utils.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CMBrowserCourseDetailFragment extends BaseFragment implements BaseActivity.OnFragmentResultListener {
	/**
	 * Position of the parent category in CMCategory; childIndex picks its child, and a negative
	 * childIndex selects the parent itself.
	 */
	private int index;
	private MyAdapter mAdapter = null;
	CMCategoryItem mItem = null;
	private ViewPagerCustom mViewPager = null;
	private SmartTabLayout rbgTab = null;

	private static final String ARGS_ID = "ARGS_ID";
	private static final String ARGS_TITLE = "ARGS_TITLE";

	private int childIndex = 0;

	RecyclerView recyclerView;
	AppBarLayout mAppBarLayout = null;
	CateAdapter cateAdapter = null;
	/**
	 * Category ID given to each new pager page; it starts as the ID argument or the resolved
	 * category's ID and then follows grid clicks.
	 */
	String cateStr = null;
	String mTitle = null;

	/**
	 * 初始化
	 */
	public static CMBrowserCourseDetailFragment newInstance(int index, int childIndex) {
		CMBrowserCourseDetailFragment frag = new CMBrowserCourseDetailFragment();
		Bundle bd = new Bundle();
		bd.putInt("index", index);
		bd.putInt("childIndex", childIndex);
		frag.setArguments(bd);

		return frag;
	}

	public static CMBrowserCourseDetailFragment newInstance(String sID, String sTitle) {
		CMBrowserCourseDetailFragment frag = new CMBrowserCourseDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putString(ARGS_TITLE, sTitle);
		bundle.putString(ARGS_ID, sID);
		frag.setArguments(bundle);

		return frag;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bd = getArguments();
		if (bd != null) {
			cateStr = bd.getString(ARGS_ID);
			// An empty or missing ID selects the index path. With an ID, index and childIndex stay
			// at 0, so onActivityCreated still resolves category 0's first child for the filter
			// grid.
			if (TextUtils.isEmpty(cateStr)) {
				index = bd.getInt("index");
				childIndex = bd.getInt("childIndex");
			} else {
				mTitle = bd.getString(ARGS_TITLE);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.ui_browser_course_detail, container, false);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		CMCategory obj = CMCategory.GetInstance();
		CMCategoryItem parentItem = obj.get(index);
		// A missing parent or child leaves this view with nothing below set up.
		if (parentItem != null) {

			if (childIndex >= 0) {
				mItem = (CMCategoryItem) parentItem.GetItem(childIndex);
				if (mItem == null) return;
			} else
				mItem = parentItem;

			// A given ID keeps its lists and title; otherwise the picked category gives them.
			if (TextUtils.isEmpty(getArguments().getString(ARGS_ID))) {
				cateStr = mItem.GetID();
			}

			setTitle(mTitle != null ? mTitle : mItem.GetTitle());
			// The adapter is kept across view recreation, together with its cached pages.
			if (mAdapter == null)
				mAdapter = new MyAdapter(this.getChildFragmentManager());

			if (getActivity() instanceof CMMainUI) {
				setLeftNaviImg(Uri.parse(CMMyInfo.GetInstance().GetHeadimage()));
				setLeftOnClick(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						((CMMainUI) getActivity()).OpenLeftMenu();
					}
				});
			} else {
				setLeftBack();
			}

			mViewPager = (ViewPagerCustom) getView().findViewById(R.id.contentViewPagerCourse);
			mViewPager.setAdapter(mAdapter);

			rbgTab = (SmartTabLayout) getView().findViewById(R.id.radiogroup);
			rbgTab.setViewPager(mViewPager);


			recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerView);
			recyclerView.setLayoutManager(new FullyGridLayoutManager(getActivity(), CateAdapter.DEF_COL));
			cateAdapter = new CateAdapter(mItem, false);
			recyclerView.setAdapter(cateAdapter);
			if (cateAdapter.getItemCount() == 0)
				recyclerView.setVisibility(View.GONE);
			mAppBarLayout = (AppBarLayout) getView().findViewById(R.id.appbar);
			// Pages kept by the adapter from an earlier view listen to this view's app bar.
			for (CMBrowserNewFragment.CMBrowserInnerFragment page : mAdapter.mFragments) {
				mAppBarLayout.addOnOffsetChangedListener(page);
			}


		}
	}

	@Override
	public void onDestroyView() {
		if (mViewPager != null) {
			mViewPager.setAdapter(null);
			mViewPager = null;
		}

		// the adapter is only created when the category item was found
		if (mAdapter != null) {
			// getItem builds any page that is not cached yet, and newItem registers it, so after
			// this loop all getCount pages exist and none listens to the app bar.
			for (int i=0; i<mAdapter.getCount(); ++i) {
				mAppBarLayout.removeOnOffsetChangedListener((CMBrowserNewFragment.CMBrowserInnerFragment) mAdapter.getItem(i));
			}
		}

		super.onDestroyView();
	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		// Only request code 2 with RESULT_OK and a non-empty signId opens sign info for that ID.
		if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
			String id = data.getStringExtra("signId");
			if (id == null || id.length() == 0)
				return;

			CMSignInfoFragment frag = CMSignInfoFragment.newInstance(id, 1, -1);
			((BaseActivity) getActivity()).PushFragmentToDetails(frag);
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
	 * Filter grid over one category: row 0 is "all" for the category itself, and row n is its
	 * child n-1. The same class serves the nested dialog grid with isDialog true.
	 */
	public class CateAdapter extends RecyclerView.Adapter<ViewHolder> {
		public static final int DEF_COL = 3;
		private CMCategoryItem mItem = null;
		private int selectedIndex = 0;
		private boolean mIsDialog = false;
		private Dialog cateDialog = null;
		private Map<String, CateAdapter> childAdapters = null;
		private XRecyclerView.OnItemClickListener onItemClickListener;

		public CateAdapter(CMCategoryItem item, boolean isDialog) {
			mItem = item;
			mIsDialog = isDialog;
			childAdapters = new HashMap<String, CateAdapter>();

			onItemClickListener = new XRecyclerView.OnItemClickListener() {
				@Override
				public void onItemClick(View v, int position) {
					if (isDialog && cateDialog != null)
						cateDialog.dismiss();

					if (position == 0) {
						if (selectedIndex == position) return;

						cateStr = mItem.GetID();
						refreshViewPager();
					} else {
						CMCategoryItem childItem = (CMCategoryItem) mItem.GetItem(position - 1);
						// Only the top-level grid opens a dialog for a child that has children, so
						// nesting stops at one level. Dialog adapters are cached per child ID and
						// keep their last selection, unless a different child was picked, which
						// resets it to row 0.
						if (childItem.GetItemCount() != 0 && !isDialog) {
							CateAdapter childAdpater = childAdapters.get(childItem.GetID());
							if (childAdpater == null) {
								childAdpater = new CateAdapter(childItem, true);
								childAdapters.put(childItem.GetID(), childAdpater);
							}

							if (selectedIndex != position)
								childAdpater.setSelectedIndex(0);

							DialogUtils.createRecyclerDialog(v.getContext(), childAdpater, DEF_COL);
						}

						// Re-tapping the selected row stops here, though a child with children has
						// already reopened its dialog above.
						if (selectedIndex == position) return;

						// Dialog grid taps reach this point too, since the adapter is an inner
						// class: they set the fragment's cateStr and refresh the pager.
						cateStr = childItem.GetID();

						refreshViewPager();
					}

					selectedIndex = position;
					notifyDataSetChanged();
				}
			};
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = null;
			if (mIsDialog)
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_course_cate_detail_dialog, parent, false);
			else
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_course_cate_detail, parent, false);

			return new ViewHolder(v, onItemClickListener);
		}

		public void setCateDialog(Dialog cateDialog) {
			this.cateDialog = cateDialog;
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, final int position) {
			if (position == 0) {
				holder.textView.setText(R.string.all);
			} else {
				CMCategoryItem item = (CMCategoryItem) mItem.GetItem(position - 1);
				holder.textView.setText(item.GetTitle());
			}

			if (selectedIndex == position)
				holder.textView.setSelected(true);
			else
				holder.textView.setSelected(false);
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
			// Caps the grid at 14 children plus the "all" row; e.g. 20 children give 15 rows and
			// leave children 14 to 19 out, while no children give 0 rows.
			int count = mItem.GetItemCount();
			if (count == 0) {
				return 0;
			} else {

				if (count > 14) {
					count = 14;
				}
				return count + 1;
			}
		}
	}

	private class MyAdapter extends FragmentPagerAdapter {
		private ArrayList<CMBrowserNewFragment.CMBrowserInnerFragment> mFragments = null;
		private FragmentManager fm = null;
		List<Integer> titleList = null;
		String[] titleTag = null;

		public MyAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
			mFragments = new ArrayList<CMBrowserNewFragment.CMBrowserInnerFragment>();

			titleList = new ArrayList<Integer>();
			// Titles are string resource IDs from tab_course; tab_course_tag needs at least as
			// many entries, since newItem indexes it by the same position.
			TypedArray array = getResources().obtainTypedArray(R.array.tab_course);
			final int count = array.length();
			for (int i = 0; i < count; i++) {
				titleList.add(array.getResourceId(i, 0));
			}
			array.recycle();

			titleTag = getResources().getStringArray(R.array.tab_course_tag);
		}

		private CMBrowserNewFragment.CMBrowserInnerFragment newItem(int position) {
			CMBrowserNewFragment.CMBrowserInnerFragment fg = CMBrowserNewFragment.CMBrowserInnerFragment.
					newInstanceOrder(CMBrowserCourseDetailFragment.this, "course", cateStr, index, titleTag[position]);
			mAppBarLayout.addOnOffsetChangedListener(fg);

			return fg;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getString(titleList.get(position));
		}

		@SuppressWarnings("null")
		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			if (mFragments.size() > position) {
				fragment = mFragments.get(position);
				if (fragment != null)
					return fragment;
			}

			// Pads with nulls so that set() can place the page; e.g. position 2 on an empty list
			// makes three slots, with the page in the last one.
			while (mFragments.size() <= position) {
				mFragments.add(null);
			}

			fragment = newItem(position);
			mFragments.set(position, (CMBrowserNewFragment.CMBrowserInnerFragment) fragment);

			return fragment;
		}

		public void clear() {
			mFragments.clear();
		}

		@Override
		public int getCount() {
			return titleList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = getItem(position);

			FragmentTransaction ft = fm.beginTransaction();
			// A fragment with a tag was added before and is only reattached. A new one is added
			// under the container ID plus the position, summed as a number and then turned into
			// text.
			if (fragment.getTag() != null)
				ft.attach(fragment);
			else
				ft.add(container.getId(), fragment, String.valueOf(container.getId() + position));
			ft.commit();

			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}
	}

	private void refreshViewPager() {
		// Returns to the first tab before the rebuild, which runs 300 ms later on the pager's
		// handler.
		mViewPager.setCurrentItem(0);

		mViewPager.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Dropping the cached fragments makes getItem build new ones that read the current
				// cateStr; the dropped ones stop listening to the app bar.
				for (CMBrowserNewFragment.CMBrowserInnerFragment page : mAdapter.mFragments) {
					mAppBarLayout.removeOnOffsetChangedListener(page);
				}
				mAdapter.clear();
				// Setting the adapter again and rebinding the tab strip makes the pager
				// instantiate its pages anew through getItem.
				mViewPager.setAdapter(mAdapter);
				rbgTab.setViewPager(mViewPager);
				mAdapter.notifyDataSetChanged();
			}
		}, 300);
	}
}
