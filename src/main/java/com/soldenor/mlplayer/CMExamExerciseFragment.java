/*
 * Opens an exam or exercise as a web page whose address is built from the type and id through
 * FormatUrlBySID.
 */
package com.soldenor.mlplayer;

import android.os.Bundle;

import com.soldenor.mlplayer.business.CMGeneral;

/**
 * An exam or exercise, on its page of the learning server.
 */
public class CMExamExerciseFragment extends CMWmlFragment {

	public static CMExamExerciseFragment newInstance(int nType, String sID, String sTitle, int nCurr, int nTotal) {
		CMExamExerciseFragment f = new CMExamExerciseFragment();
		Bundle args = new Bundle();
		// The type and id go into the query, for example "exam/view?type=1&id=42" for type 1 and
		// id "42".
		args.putString("url", new CMGeneral().FormatUrlBySID("exam/view?type=" + nType + "&id=" + sID));
		args.putString("title", sTitle);
		f.setArguments(args);
		return f;
	}
}
