package com.soldenor.mlplayer.train;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldenor.blxt.R;
import com.soldenor.mlplayer.BaseFragment;

/**
 * A training of the user: its information page, which brings its own title bar.
 */
public class CMMyTrainTabStripFragment extends BaseFragment {

	/**
	 * @param sID    the training's id
	 * @param nIndex the tab shown first
	 * @param bApply whether it was opened from the sign-up lists
	 */
	public static CMMyTrainTabStripFragment newInstance(String sID, int nIndex, boolean bApply) {
		CMMyTrainTabStripFragment f = new CMMyTrainTabStripFragment();
		Bundle bd = new Bundle();
		bd.putString("id", sID);
		f.setArguments(bd);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_browser_new, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getView().findViewById(R.id.toolbar).setVisibility(View.GONE);
		if (getChildFragmentManager().findFragmentById(R.id.content_inner) == null) {
			getChildFragmentManager().beginTransaction().replace(R.id.content_inner, CMMyTrainInfoFragment.newInstance()).commit();
		}
	}
}
