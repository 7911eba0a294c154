/*
 * Wraps one Dialog built at construction: no title, the given view as its content, and a window
 * pinned to the bottom at full width and content height. show, dismiss and isShowing pass straight
 * through to that dialog.
 */
package com.soldenor.mlplayer.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A sheet at the bottom of the screen holding the given view.
 */
public class DialogBotttomUtils {

	private final Dialog mDialog;

	public DialogBotttomUtils(Activity activity, View content) {
		mDialog = new Dialog(activity);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(content);
		Window window = mDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		// Full width with wrap-content height makes the content decide the sheet's height.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void show() {
		mDialog.show();
	}

	public void dismiss() {
		mDialog.dismiss();
	}

	public boolean isShowing() {
		return mDialog.isShowing();
	}
}
