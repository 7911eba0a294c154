package com.soldenor.mlplayer;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.soldenor.blxt.R;
import com.soldenor.mlplayer.utils.DialogUtils;

/**
 * Base of the app's pages: the toolbar (title, back arrow), toasts, the wait dialog, the messages
 * of result codes and finishing a page.
 */
public class BaseFragment extends Fragment {

	protected Toolbar mToolbar = null;
	private Dialog mWaitDialog = null;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
		// A page shown over another one hides it and takes its touches.
		if (view.getBackground() == null) {
			view.setBackgroundColor(Color.WHITE);
		}
		view.setClickable(true);
	}

	public void setTitle(int resId) {
		setTitle(getString(resId));
	}

	public void setTitle(String title) {
		if (mToolbar != null) {
			mToolbar.setTitle(title);
		}
	}

	public void setLeftBack() {
		if (mToolbar != null) {
			mToolbar.setNavigationIcon(R.drawable.back);
			mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	public void toastShow(int resId) {
		toastShow(getString(resId));
	}

	public void toastShow(String msg) {
		if (getActivity() != null) {
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		}
	}

	public void startWait() {
		cancelWait();
		mWaitDialog = DialogUtils.showProgressDialog(getActivity(), getString(R.string.waiting), false, null);
	}

	public void cancelWait() {
		if (mWaitDialog != null) {
			mWaitDialog.dismiss();
			mWaitDialog = null;
		}
	}

	/** Shows the message of a native result code; 0 shows nothing. */
	public void showCallbackMsg(int result) {
		int msg;
		switch (result) {
		case -1:
			msg = R.string.netdisconnect;
			break;
		case 1:
			msg = R.string.networkerr;
			break;
		case 2:
			msg = R.string.nettimeout;
			break;
		case -3:
			msg = R.string.versionerror;
			break;
		case -5:
			msg = R.string.smscode_error;
			break;
		case -10:
			msg = R.string.userorpasserror;
			break;
		case -28:
			msg = R.string.nobingingphone;
			break;
		case -35:
			msg = R.string.userorphonewrong;
			break;
		default:
			return;
		}
		toastShow(msg);
	}

	/** Ends this page: a page shown for a result returns it, a detail page closes its activity. */
	public void finish() {
		BaseActivity activity = (BaseActivity) getActivity();
		if (activity == null) {
			return;
		}
		if (activity.isShownForResult(this)) {
			getFragmentManager().popBackStack();
		} else {
			activity.finish();
		}
	}

	@Override
	public void onDestroy() {
		cancelWait();
		if (getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).onFragmentEnded(this);
		}
		super.onDestroy();
	}
}
