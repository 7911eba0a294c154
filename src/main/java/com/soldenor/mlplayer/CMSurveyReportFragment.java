package com.soldenor.mlplayer;

import android.os.Bundle;

import com.soldenor.mlplayer.business.CMGeneral;

/**
 * The reports of the user's surveys, on the learning server's page.
 */
public class CMSurveyReportFragment extends CMWmlFragment {

	public static CMSurveyReportFragment newInstance(Bundle bd) {
		CMSurveyReportFragment f = new CMSurveyReportFragment();
		Bundle args = new Bundle();
		args.putString("url", new CMGeneral().FormatUrlBySID("survey/report?id=" + bd.getString("id", "")));
		args.putString("title", bd.getString("title", ""));
		f.setArguments(args);
		return f;
	}
}
