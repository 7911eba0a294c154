/*
 * Makes and shows the app's dialogs: a progress dialog that never cancels on an outside touch, a
 * plain alert builder, and a grid dialog for the two CateAdapter types. The typed grid overloads
 * build and show the dialog through the private helper and then hand it to the adapter through
 * setCateDialog.
 */
package com.soldenor.mlplayer.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.soldenor.mlplayer.CMBrowserCourseDetailFragment;
import com.soldenor.mlplayer.CMBrowserCulDetailFragment;

/**
 * The app's dialogs.
 */
public class DialogUtils {

	public static Dialog showProgressDialog(Context context, String message, boolean cancelable,
			DialogInterface.OnCancelListener onCancel) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
		// Even when cancelable, only the back key cancels it, not a touch outside; onCancel runs
		// in that case.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(onCancel);
		dialog.show();
		return dialog;
	}

	public static AlertDialog.Builder createAlertDialog(Context context) {
		return new AlertDialog.Builder(context);
	}

	/** A dialog with a grid of the adapter's cells; the adapter closes it when a cell is chosen. */
	public static Dialog createRecyclerDialog(Context context, CMBrowserCourseDetailFragment.CateAdapter adapter, int columns) {
		// The cast selects the private helper; without it this overload would be chosen again and
		// call itself.
		Dialog dialog = createRecyclerDialog(context, (RecyclerView.Adapter<?>) adapter, columns);
		adapter.setCateDialog(dialog);
		return dialog;
	}

	public static Dialog createRecyclerDialog(Context context, CMBrowserCulDetailFragment.CateAdapter adapter, int columns) {
		Dialog dialog = createRecyclerDialog(context, (RecyclerView.Adapter<?>) adapter, columns);
		adapter.setCateDialog(dialog);
		return dialog;
	}

	private static Dialog createRecyclerDialog(Context context, RecyclerView.Adapter<?> adapter, int columns) {
		RecyclerView list = new RecyclerView(context);
		list.setLayoutManager(new GridLayoutManager(context, columns));
		list.setAdapter(adapter);
		Dialog dialog = new Dialog(context);
		dialog.setContentView(list);
		// The dialog is already showing when it is returned, before the adapter receives it.
		dialog.show();
		return dialog;
	}
}
