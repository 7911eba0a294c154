package com.soldenor.mlplayer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.blxt.R;
import com.soldenor.mlplayer.business.CMCategory;
import com.soldenor.mlplayer.business.IMCommon;

/**
 * The loading screen after a login (retLogin true) or with a stored session (false): shows the
 * advert image, loads what the main screen needs and ends with its result.
 */
public class CMLoadingFragment extends BaseFragment implements IMCommon.IMUpdateDataListener {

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
		CMCategory.GetInstance().SetListener(this);
		CMCategory.GetInstance().UpdateCategoryList();
	}

	@Override
	public void OnUpdateDataProgress(int nPercent) {
	}

	/** The categories are in: the main screen opens, with the background service. */
	@Override
	public void OnUpdateDataFinish(int Result) {
		CMCategory.GetInstance().SetListener(null);
		if (getActivity() == null) {
			return;
		}
		if (Result == 0) {
			CMGlobal.getInstance().mLoginUIData.mblogin = true;
			getActivity().startService(new Intent(getActivity(), CMBackService.class));
			startActivity(new Intent(getActivity(), CMMainUI.class));
			((BaseActivity) getActivity()).setFragmentResult(Activity.RESULT_OK);
		} else {
			showCallbackMsg(Result);
		}
		finish();
	}
}
