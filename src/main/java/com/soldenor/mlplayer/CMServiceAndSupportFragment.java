/*
 * Shows a fixed page from the ui_service layout with a service title and a back button; nothing is
 * loaded or changed here.
 */
package com.soldenor.mlplayer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldenor.blxt.R;

/**
 * Service and support: how to reach the help desk.
 */
public class CMServiceAndSupportFragment extends BaseFragment {

	public static CMServiceAndSupportFragment newInstance() {
		return new CMServiceAndSupportFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_service, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Title and back button are set here, once the activity exists, and not in onCreateView.
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.service);
		setLeftBack();
	}
}
