/*
 * Shows one survey in a CMWmlFragment web page: the survey ID is appended to the survey/view path,
 * which FormatUrlBySID turns into the loaded address.
 */
package com.soldenor.mlplayer;

import android.os.Bundle;

import com.soldenor.mlplayer.business.CMGeneral;

/**
 * A survey, on its page of the learning server.
 */
public class CMSurveyFragment extends CMWmlFragment {

	public static CMSurveyFragment newInstance(String sID, String sTitle) {
		CMSurveyFragment f = new CMSurveyFragment();
		Bundle args = new Bundle();
		args.putString("url", new CMGeneral().FormatUrlBySID("survey/view?id=" + sID));
		args.putString("title", sTitle);
		f.setArguments(args);
		return f;
	}
}
