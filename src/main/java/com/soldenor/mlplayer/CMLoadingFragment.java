package com.soldenor.mlplayer;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.blxt.R;

/**
 * The loading screen after a login (retLogin true) or with a stored session (false): shows the
 * advert image, loads what the main screen needs and ends with its result.
 */
public class CMLoadingFragment extends BaseFragment {

	public static CMLoadingFragment newInstance(boolean retLogin) {
		CMLoadingFragment f = new CMLoadingFragment();
		Bundle bd = new Bundle();
		bd.putBoolean("retLogin", retLogin);
		f.setArguments(bd);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_loading, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		String advert = CMGlobal.getInstance().mLoginUIData.mAdertUrl;
		if (!TextUtils.isEmpty(advert)) {
			((SimpleDraweeView) getView().findViewById(R.id.image)).setImageURI(Uri.parse(advert));
		}
		onLoaded(0);
	}

	private void onLoaded(int result) {
		if (result == 0) {
			CMGlobal.getInstance().mLoginUIData.mblogin = true;
			((BaseActivity) getActivity()).setFragmentResult(Activity.RESULT_OK);
		} else {
			showCallbackMsg(result);
		}
		finish();
	}
}
