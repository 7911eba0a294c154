/*
 * Builds one equal-width text tab per adapter page in a LinearLayout inside the scroll view, and
 * shows the selected tab in the primary colour and the others in dark grey. setViewPager reads the
 * tabs from the pager's adapter once, so it must be called after the pager has its adapter and
 * again to reflect later changes. Page events reach an optional outside listener through the
 * listener that setViewPager adds to the pager.
 */
package com.soldenor.mlplayer.ui.smarttablayout;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldenor.blxt.R;

/**
 * A row of tabs, one per page of a ViewPager, titled by the adapter's page titles; a tap selects
 * the page and the selected tab is marked.
 */
public class SmartTabLayout extends HorizontalScrollView {

	private final LinearLayout mTabs;
	private ViewPager mViewPager = null;
	private ViewPager.OnPageChangeListener mListener = null;

	public SmartTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Fill viewport stretches the tab row to the view's width, so the weight-1 tabs share the
		// width evenly when their text fits.
		setFillViewport(true);
		mTabs = new LinearLayout(context);
		addView(mTabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		// The old tabs are removed first, so a repeated call rebuilds the row instead of appending
		// to it.
		mTabs.removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, padding, padding, padding);
			// Copied into a final local so each click listener keeps its own page number.
			final int page = i;
			tab.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					mViewPager.setCurrentItem(page);
				}
			});
			mTabs.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		// mListener is read at each event, so setOnPageChangeListener works whether it is called
		// before or after this.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (mListener != null) mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}

			public void onPageSelected(int position) {
				mark(position);
				if (mListener != null) mListener.onPageSelected(position);
			}

			public void onPageScrollStateChanged(int state) {
				if (mListener != null) mListener.onPageScrollStateChanged(state);
			}
		});
		// Marks the current page now, since onPageSelected fires only on later changes.
		mark(viewPager.getCurrentItem());
	}

	private void mark(int selected) {
		for (int i = 0; i < mTabs.getChildCount(); i++) {
			TextView tab = (TextView) mTabs.getChildAt(i);
			tab.setSelected(i == selected);
			tab.setTextColor(i == selected ? ContextCompat.getColor(getContext(), R.color.primary) : Color.DKGRAY);
		}
	}
}
