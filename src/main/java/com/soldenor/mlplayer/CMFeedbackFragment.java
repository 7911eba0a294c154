package com.soldenor.mlplayer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldenor.blxt.R;

/**
 * Feedback: where to send it.
 */
public class CMFeedbackFragment extends BaseFragment {

	public static CMFeedbackFragment newInstance(Bundle bd) {
		return new CMFeedbackFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_feedback, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.feedback);
		setLeftBack();
	}
}
