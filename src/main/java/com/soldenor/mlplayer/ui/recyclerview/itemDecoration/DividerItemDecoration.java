/*
 * Reserves room in each item's offsets and draws the theme's listDivider drawable in it. Every
 * item gets room after it, except the last item when foot is hidden, and the first item also gets
 * room before it when head is visible. In a vertical list the line under the last row is drawn
 * only when foot is visible, so getItemOffsets and drawVertical must agree on that rule to keep
 * lines inside the reserved room. Without a divider drawable nothing is drawn and no room is
 * taken.
 */
package com.soldenor.mlplayer.ui.recyclerview.itemDecoration;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Lines between the rows of a list; optionally before the first row and after the last one.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

	protected Drawable mDivider;
	protected int mOrientation;
	protected boolean mHeadVisible;
	protected boolean mFootVisible;
	/** A child view of the rows whose left edge the lines start at; 0 for the row's edge. */
	protected int mStartViewId = 0;

	public DividerItemDecoration(Context context, int orientation) {
		this(context, orientation, false, false);
	}

	public DividerItemDecoration(Context context, int orientation, boolean headVisible, boolean footVisible) {
		TypedArray a = context.obtainStyledAttributes(new int[] {android.R.attr.listDivider});
		mDivider = a.getDrawable(0);
		a.recycle();
		mOrientation = orientation;
		mHeadVisible = headVisible;
		mFootVisible = footVisible;
	}

	public DividerItemDecoration(Context context, int orientation, boolean headVisible, boolean footVisible, int startViewId) {
		this(context, orientation, headVisible, footVisible);
		mStartViewId = startViewId;
	}

	/**
	 * Thickness along the list's direction; at least 1 pixel even for a drawable with no intrinsic
	 * size, which reports -1, and 0 without a divider, so the offsets collapse.
	 */
	protected int size() {
		return mDivider == null ? 0 : Math.max(1, mOrientation == LinearLayoutManager.VERTICAL
				? mDivider.getIntrinsicHeight() : mDivider.getIntrinsicWidth());
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		if (mDivider == null) {
			return;
		}
		if (mOrientation == LinearLayoutManager.VERTICAL) {
			drawVertical(c, parent);
		} else {
			drawHorizontal(c, parent);
		}
	}

	/** The lines under the rows of a vertical list. */
	public void drawVertical(Canvas c, RecyclerView parent) {
		// The count comes from the adapter, not from the visible children, so count - 1 marks the
		// real last item even when most rows are off screen.
		int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (parent.getChildAdapterPosition(child) == count - 1 && !mFootVisible) {
				continue;
			}
			// When a start view id is set and found in the row, the line starts at that view's
			// left, which getLeft measures within the start view's parent; a row without that view
			// gets a line from the padding edge.
			View start = mStartViewId == 0 ? null : child.findViewById(mStartViewId);
			int left = parent.getPaddingLeft() + (start == null ? 0 : start.getLeft());
			// Drawn from the row's bottom into the room that getItemOffsets reserved after it.
			int top = child.getBottom();
			mDivider.setBounds(left, top, parent.getWidth() - parent.getPaddingRight(), top + size());
			mDivider.draw(c);
		}
	}

	/** The lines right of the columns of a horizontal list. */
	public void drawHorizontal(Canvas c, RecyclerView parent) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			int left = child.getRight();
			mDivider.setBounds(left, parent.getPaddingTop(), left + size(), parent.getHeight() - parent.getPaddingBottom());
			mDivider.draw(c);
		}
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int pos = parent.getChildAdapterPosition(view);
		// Room before an item goes only to adapter position 0, and only when head is visible.
		int before = pos == 0 && mHeadVisible ? size() : 0;
		// The last item by state.getItemCount() gets no trailing room unless foot is visible; e.g.
		// 5 items with foot hidden get room after positions 0 to 3 only.
		int after = pos == state.getItemCount() - 1 && !mFootVisible ? 0 : size();
		if (mOrientation == LinearLayoutManager.VERTICAL) {
			outRect.set(0, before, 0, after);
		} else {
			outRect.set(before, 0, after, 0);
		}
	}
}
