/*
 * Builds the arguments CMWmlFragment reads: the sign-in list path formatted by
 * CMGeneral.FormatUrlBySID, and the caller's "title", or an empty title when the given bundle has
 * none.
 */
package com.soldenor.mlplayer.train;

import android.os.Bundle;

import com.soldenor.mlplayer.CMWmlFragment;
import com.soldenor.mlplayer.business.CMGeneral;

/**
 * The user's sign-in tasks, on the learning server's page.
 */
public class CMSignListFragment extends CMWmlFragment {

	public static CMSignListFragment newInstance(Bundle bd) {
		CMSignListFragment f = new CMSignListFragment();
		Bundle args = new Bundle();
		args.putString("url", new CMGeneral().FormatUrlBySID("signin/list"));
		args.putString("title", bd.getString("title", ""));
		f.setArguments(args);
		return f;
	}
}
