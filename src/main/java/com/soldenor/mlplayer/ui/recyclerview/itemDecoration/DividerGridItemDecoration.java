/*
 * Gives every grid cell the same gap, counted in whole pixels from the screen density.
 */
package com.soldenor.mlplayer.ui.recyclerview.itemDecoration;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A gap around the cells of a grid.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

	private final int mGap;

	public DividerGridItemDecoration(Context context) {
		// The density is truncated to an int, with at least 1, e.g. 1.5 gives 1 and 3.0 gives 3.
		mGap = Math.max(1, (int) context.getResources().getDisplayMetrics().density);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// Only the right and bottom edges get the gap, so there is none before the first column or
		// row.
		outRect.set(0, 0, mGap, mGap);
	}
}
