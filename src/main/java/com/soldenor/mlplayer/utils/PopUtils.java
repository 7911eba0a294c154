package com.soldenor.mlplayer.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A pop-up of the given view under an anchor; a tap on the shade beside the content closes it.
 */
public class PopUtils {

	private final PopupWindow mPopup;

	public PopUtils(Activity activity, View view, View content) {
		mPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		mPopup.setBackgroundDrawable(new ColorDrawable(0x80000000));
		mPopup.setOutsideTouchable(true);
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		content.setClickable(true);
	}

	public void openPopupWindow(ViewGroup anchor, int xoff, int yoff) {
		mPopup.showAsDropDown(anchor, xoff, yoff);
	}

	public void dismiss() {
		mPopup.dismiss();
	}
}
