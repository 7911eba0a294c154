/*
 * Shows a survey template in a CMWmlFragment web page, loading the survey/model path with sID
 * through FormatUrlBySID; the toolbar title is left empty.
 */
package com.soldenor.mlplayer;

import android.os.Bundle;

import com.soldenor.mlplayer.business.CMGeneral;

/**
 * A survey template, on its page of the learning server.
 */
public class CMSurveyMedelFragment extends CMWmlFragment {

	public static CMSurveyMedelFragment newInstance(int nType, int nIndex, String sID, Object item) {
		CMSurveyMedelFragment f = new CMSurveyMedelFragment();
		Bundle args = new Bundle();
		args.putString("url", new CMGeneral().FormatUrlBySID("survey/model?id=" + sID));
		args.putString("title", "");
		f.setArguments(args);
		return f;
	}
}
