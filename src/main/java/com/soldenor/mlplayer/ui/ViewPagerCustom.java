/*
 * Adds no behaviour to ViewPager; the two constructors allow creation from code and from layout
 * inflation.
 */
package com.soldenor.mlplayer.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the app's tabbed pages.
 */
public class ViewPagerCustom extends ViewPager {

	public ViewPagerCustom(Context context) {
		super(context);
	}

	public ViewPagerCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
