/*
 * Places children left to right and starts a new line when the next child would pass the width.
 * The children come from a ListAdapter and are rebuilt from scratch whenever the adapter reports a
 * change. onMeasure and onLayout run the same wrapping walk, so they must stay in step or children
 * would be laid out where they were not measured.
 */
package com.soldenor.mlplayer.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Lays its adapter's views out in lines, wrapping when a line is full; rebuilt when the
 * adapter's data changes.
 */
public class FlowLayout extends ViewGroup {

	private ListAdapter mAdapter = null;

	/**
	 * Registered only on the current adapter; setAdapter unregisters it from the previous one, so
	 * an old adapter's changes no longer rebuild this layout.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuild();
		}
	};

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mObserver);
		rebuild();
	}

	private void rebuild() {
		// Every child is dropped and each view is requested again with no convertView, so no view
		// is reused across changes.
		removeAllViews();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			addView(mAdapter.getView(i, null, this));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int x = 0, y = 0, lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			// The x > 0 test keeps a child wider than the line on its own line instead of first
			// leaving an empty line; e.g. width 100 with children 60 and 50 wide: 60 + 50 > 100,
			// so the second starts at x 0 on a new line, lowered by the first child's height.
			if (x > 0 && x + child.getMeasuredWidth() > width) {
				x = 0;
				y += lineHeight;
				lineHeight = 0;
			}
			x += child.getMeasuredWidth();
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
		// Height is the top of the last line plus that line's tallest child, bounded by the
		// parent's spec through resolveSize; width is the spec's size in any mode.
		setMeasuredDimension(width, resolveSize(y + lineHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l, x = 0, y = 0, lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			if (x > 0 && x + w > width) {
				x = 0;
				y += lineHeight;
				lineHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w;
			lineHeight = Math.max(lineHeight, h);
		}
	}
}
