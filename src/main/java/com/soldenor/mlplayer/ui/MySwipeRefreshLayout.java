/*
 * Adds nothing to SwipeRefreshLayout; the two constructors pass straight through, so it can be
 * made in code or inflated from layout XML.
 */
package com.soldenor.mlplayer.ui;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * The pull-to-refresh frame of XRecyclerView.
 */
public class MySwipeRefreshLayout extends SwipeRefreshLayout {

	public MySwipeRefreshLayout(Context context) {
		super(context);
	}

	public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
