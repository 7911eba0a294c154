package com.soldenor.mlplayer.train;

import android.os.Bundle;

import com.soldenor.mlplayer.CMWmlFragment;
import com.soldenor.mlplayer.business.CMGeneral;

/**
 * A sign-in task, where the user signs in, on the learning server's page.
 */
public class CMSignInfoFragment extends CMWmlFragment {

	public static CMSignInfoFragment newInstance(String sID, int nType, int nIndex) {
		CMSignInfoFragment f = new CMSignInfoFragment();
		Bundle args = new Bundle();
		args.putString("url", new CMGeneral().FormatUrlBySID("signin/info?id=" + sID));
		args.putString("title", "");
		f.setArguments(args);
		return f;
	}
}
