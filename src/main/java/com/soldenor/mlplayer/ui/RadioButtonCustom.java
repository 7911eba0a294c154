/*
 * Draws a filled round count badge over a radio button after its normal drawing, placed past the
 * top compound drawable's width. setBubbleNumber shows the badge with a text and setBubbleGone
 * clears and hides it, and each one triggers a redraw. onDraw sizes the circle from the measured
 * width of the text.
 */
package com.soldenor.mlplayer.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.soldenor.blxt.R;

public class RadioButtonCustom extends RadioButton {
	// bubble - Attributes.
	private int bubbleColor = 0xFFFF7800;
	private int bubblePadding = 6;
	private float bubbleRadiusMin = 10;
	private String mNumber = "";
	private boolean mBubbleShow = false;

	private Paint mPaint = null;
	private Rect mRect;

	public RadioButtonCustom(Context context) {
		super(context);
		init();
	}

	public RadioButtonCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mPaint = new Paint();
		mRect = new Rect();

		// Pixel sizes from dimension resources replace the field defaults; offsets are whole
		// pixels, stored into a float.
		bubbleRadiusMin = getContext().getResources().getDimensionPixelOffset(R.dimen.radiobutton_bubble_min);
		bubblePadding = getContext().getResources().getDimensionPixelOffset(R.dimen.radiobutton_bubble_padding);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if(mBubbleShow) {
			// Bubble sits to the right of the top compound drawable
			this.getDrawingRect(mRect);
			mPaint.setAntiAlias(true);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(bubbleColor);
			Drawable[] draws = this.getCompoundDrawables();
			int dWidth = 0;
			if(draws[1] != null) {
				dWidth = draws[1].getIntrinsicWidth();
			}
			// Horizontal start of the badge; e.g. view width 100 and drawable width 40 give 40 +
			// 60/2 = 70.
			int mWidth = dWidth + (this.getWidth()-dWidth)/2;
			int textSize = getResources().getDimensionPixelOffset(R.dimen.bubble_text_size);
			mPaint.setTextSize(textSize);
			float tWidth = mPaint.measureText(mNumber);
			float radius = 0;

			// Non-empty text narrower than the text size gets a circle sized as if it were
			// textSize wide, so short numbers share one size; padding 6 and textSize 20 give
			// integer (12+20)/2 = 16.
			if(mNumber != null && mNumber.length() > 0 && tWidth < textSize) {
				radius = (bubblePadding*2 + textSize) / 2;
			} else {
				radius = (bubblePadding*2 + tWidth)/2;
			}
			if(radius < bubbleRadiusMin) {
				radius = bubbleRadiusMin;
			}

			// Centre sits one radius past mWidth, so the circle's left edge touches it.
			canvas.drawCircle(mRect.left+mWidth+radius, mRect.top+radius+getPaddingTop()/2, radius, mPaint);
			mPaint.setColor(getResources().getColor(R.color.white));
			mPaint.setStyle(Paint.Style.STROKE);
			// Shifting by half the measured width centres the text on the circle; the baseline
			// drops textSize/3 (integer) below the centre.
			canvas.drawText(mNumber, mRect.left+mWidth+radius-tWidth/2, mRect.top+radius+getPaddingTop()/2+textSize/3, mPaint);
		}
	}

	private void setBubbleVisible(boolean b) {
		mBubbleShow = b;
		invalidate();
	}

	public void setBubbleGone() {
		mNumber = "";
		setBubbleVisible(false);
	}

	/**
	 * Null becomes "" so measureText and drawText get a string; "" still shows a plain circle at
	 * the minimum radius.
	 */
	public void setBubbleNumber(String num) {
		if(num == null) {
			mNumber = "";
		} else {
			mNumber = num;
		}
		setBubbleVisible(true);
	}
}
