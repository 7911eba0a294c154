package com.soldenor.mlplayer.ui;

import android.text.style.ForegroundColorSpan;

/**
 * A coloured span that carries a tag (the id of what it names).
 */
public class MyForegroundColorSpan extends ForegroundColorSpan {

	private String mTag;

	public MyForegroundColorSpan(int color) {
		super(color);
	}

	public String getTag() {
		return mTag;
	}

	public void setTag(String tag) {
		mTag = tag;
	}
}
