package com.soldenor.mlplayer.utils;

import android.app.Activity;
import android.view.WindowManager;

/**
 * The status bar over a full-screen page.
 */
public class StatusBarUtil {

	/** Lets the page draw under a see-through status bar. */
	public static void setTranslucent(Activity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	}
}
