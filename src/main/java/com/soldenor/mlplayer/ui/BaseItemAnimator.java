package com.soldenor.mlplayer.ui;

import android.support.v7.widget.DefaultItemAnimator;
import android.view.animation.Interpolator;

/**
 * The item animator of the app's lists; it keeps the interpolator it is given.
 */
public class BaseItemAnimator extends DefaultItemAnimator {

	protected final Interpolator mInterpolator;

	public BaseItemAnimator(Interpolator interpolator) {
		mInterpolator = interpolator;
	}
}
