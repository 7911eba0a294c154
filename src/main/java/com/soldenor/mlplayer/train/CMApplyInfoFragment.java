package com.soldenor.mlplayer.train;

import android.os.Bundle;

import com.soldenor.mlplayer.CMWmlFragment;
import com.soldenor.mlplayer.business.CMGeneral;

/**
 * A training open for sign-up, where the user applies, on the learning server's page.
 */
public class CMApplyInfoFragment extends CMWmlFragment {

	public static CMApplyInfoFragment newInstance(String sID, int nType, int nIndex) {
		CMApplyInfoFragment f = new CMApplyInfoFragment();
		Bundle args = new Bundle();
		args.putString("url", new CMGeneral().FormatUrlBySID("train/apply/info?id=" + sID));
		args.putString("title", "");
		f.setArguments(args);
		return f;
	}
}
