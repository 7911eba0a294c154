package com.soldenor.mlplayer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldenor.blxt.R;

/**
 * Forgotten password when the enterprise has no SMS retrieval: tells how to get a new one.
 */
public class CMFindPasswordFragment extends BaseFragment {

	public static CMFindPasswordFragment newInstance() {
		return new CMFindPasswordFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_findpassword, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.findbackpassword);
		setLeftBack();
	}
}
