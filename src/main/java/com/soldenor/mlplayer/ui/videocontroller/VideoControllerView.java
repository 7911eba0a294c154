/*
 * Builds in code a translucent black bar at the top, with back, title, menu and rotate controls,
 * and passes their clicks to listeners set from outside. Visibility is timed: show posts a hide
 * after its timeout, and hide or a new show first cancels any pending hide, so only the latest
 * timeout applies. toggleContollerView switches between hidden and shown for 5 seconds.
 */
package com.soldenor.mlplayer.ui.videocontroller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldenor.blxt.R;

/**
 * The bar over a playing video: back, title, a menu button and the orientation switch. It shows
 * for a while and hides again.
 */
public class VideoControllerView extends FrameLayout {

	private final LinearLayout mBar;
	private final TextView mTitle;
	private final Button mBack;
	private final Button mRight;
	private final Button mOrientation;
	private int mOrientationValue = 0;

	/**
	 * One shared Runnable, so removeCallbacks cancels exactly the pending hide.
	 */
	private final Runnable mHide = new Runnable() {
		public void run() {
			hide();
		}
	};

	public VideoControllerView(Context context) {
		super(context);
		mBar = new LinearLayout(context);
		mBar.setBackgroundColor(0xAA000000);
		mBar.setGravity(Gravity.CENTER_VERTICAL);
		mBack = new Button(context);
		mBack.setText(R.string.back);
		mTitle = new TextView(context);
		mTitle.setTextColor(Color.WHITE);
		mRight = new Button(context);
		mRight.setText(R.string.menu);
		mOrientation = new Button(context);
		mOrientation.setText(R.string.rotate);
		mBar.addView(mBack);
		// Zero width with weight 1 lets the title take whatever space the buttons leave.
		mBar.addView(mTitle, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		mBar.addView(mRight);
		mBar.addView(mOrientation);
		addView(mBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
	}

	/** The activity whose touches on the video toggle this bar. */
	public void setGestureListener(Activity activity) {
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setOnBackClick(OnClickListener l) {
		mBack.setOnClickListener(l);
	}

	public void setRightOnClick(OnClickListener l) {
		mRight.setOnClickListener(l);
	}

	/**
	 * GONE also frees the button's space, so the title widens into it.
	 */
	public void setRightNavNone() {
		mRight.setVisibility(GONE);
	}

	public void setOnOrientationChanged(OnClickListener l) {
		mOrientation.setOnClickListener(l);
	}

	public void setOrientation(int orientation) {
		mOrientationValue = orientation;
	}

	public void show(int timeout) {
		setVisibility(VISIBLE);
		// The earlier pending hide is cancelled first, so its shorter timeout cannot cut this
		// showing short; a timeout of 0 or less keeps the bar up until hide is called.
		removeCallbacks(mHide);
		if (timeout > 0) {
			postDelayed(mHide, timeout);
		}
	}

	public void hide() {
		// Dropping the pending hide keeps a queued one from running again after the bar is already
		// gone.
		removeCallbacks(mHide);
		setVisibility(GONE);
	}

	public void toggleContollerView() {
		if (getVisibility() == VISIBLE) {
			hide();
		} else {
			// E.g. a tap while hidden shows the bar, and it hides itself 5000 ms later unless
			// toggled sooner.
			show(5000);
		}
	}
}
