/*
 * Draws a stroked 270-degree arc whose start angle moves 12 degrees each frame while running. The
 * frames are posted on the parent view's queue about every 16 ms, so start and stop drive the
 * animation through that view. Size is 40 dp by default or 56 dp for LARGE, and the colour is the
 * app's primary colour unless setColorSchemeColors replaces it.
 */
package com.soldenor.mlplayer.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.soldenor.blxt.R;

/**
 * A turning arc that shows loading.
 */
public class MaterialProgressDrawable extends Drawable implements Animatable {

	public static final int LARGE = 0;
	public static final int DEFAULT = 1;

	private final View mParent;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mDensity;
	private int mSize;
	private boolean mRunning = false;
	private float mRotation = 0;

	private final Runnable mTurn = new Runnable() {
		public void run() {
			// Wraps at 360, e.g. 348 + 12 gives 0; the runnable re-posts itself only while
			// mRunning, so a frame that runs after stop queues no further frame.
			mRotation = (mRotation + 12) % 360;
			invalidateSelf();
			if (mRunning) {
				mParent.postDelayed(this, 16);
			}
		}
	};

	public MaterialProgressDrawable(Context context, View parent) {
		mParent = parent;
		mDensity = context.getResources().getDisplayMetrics().density;
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(3 * mDensity);
		mPaint.setColor(ContextCompat.getColor(context, R.color.primary));
		updateSizes(DEFAULT);
	}

	public void updateSizes(int size) {
		// Sizes are in dp scaled by density, e.g. 40 at density 2 gives 80 pixels; the bounds are
		// reset here too, so the arc fills the new size.
		mSize = (int) ((size == LARGE ? 56 : 40) * mDensity);
		setBounds(0, 0, mSize, mSize);
	}

	public void setColorSchemeColors(int... colors) {
		// Only the first colour is used; a call with no colours leaves the colour unchanged.
		if (colors.length > 0) {
			mPaint.setColor(colors[0]);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		// The stroke is centred on the arc's path, so insetting by the stroke width keeps all of
		// it inside the bounds.
		float inset = mPaint.getStrokeWidth();
		RectF arc = new RectF(getBounds());
		arc.inset(inset, inset);
		canvas.drawArc(arc, mRotation, 270, false, mPaint);
	}

	@Override
	public int getIntrinsicWidth() {
		return mSize;
	}

	@Override
	public int getIntrinsicHeight() {
		return mSize;
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		mPaint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void start() {
		// The guard keeps repeated start calls from queuing several loops at once, which would
		// make the arc turn faster.
		if (!mRunning) {
			mRunning = true;
			mParent.post(mTurn);
		}
	}

	@Override
	public void stop() {
		mRunning = false;
		// removeCallbacks also drops a frame already posted, so no further frame is drawn after
		// stop.
		mParent.removeCallbacks(mTurn);
	}

	@Override
	public boolean isRunning() {
		return mRunning;
	}
}
