/*
 * Opens the feedback page, whose address is made with FormatUrlBySID, under the feedback title.
 */
package com.soldenor.mlplayer;

import android.os.Bundle;

import com.soldenor.blxt.R;
import com.soldenor.mlplayer.business.CMGeneral;

/**
 * Feedback, written and sent on the learning server's page.
 */
public class CMFeedbackFragment extends CMWmlFragment {

	public static CMFeedbackFragment newInstance(Bundle bd) {
		CMFeedbackFragment f = new CMFeedbackFragment();
		// The caller's bundle gets the url written into it and becomes the arguments.
		bd.putString("url", new CMGeneral().FormatUrlBySID("feedback"));
		f.setArguments(bd);
		return f;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Set after super, so this title overrides any title set by the base class's setup.
		setTitle(R.string.feedback);
	}
}
