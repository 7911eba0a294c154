package com.soldenor.mlplayer.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The app's dialogs.
 */
public class DialogUtils {

	public static Dialog showProgressDialog(Context context, String message, boolean cancelable,
			DialogInterface.OnCancelListener onCancel) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(onCancel);
		dialog.show();
		return dialog;
	}
}
