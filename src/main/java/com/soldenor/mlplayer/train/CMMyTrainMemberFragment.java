/*
 * Builds the arguments CMWmlFragment reads: the members path with the training id appended, turned
 * into a "url" by CMGeneral.FormatUrlBySID, and an empty "title".
 */
package com.soldenor.mlplayer.train;

import android.os.Bundle;

import com.soldenor.mlplayer.CMWmlFragment;
import com.soldenor.mlplayer.business.CMGeneral;

/**
 * The members of a training, on the learning server's page.
 */
public class CMMyTrainMemberFragment extends CMWmlFragment {

	public static CMMyTrainMemberFragment newInstance(String sID) {
		CMMyTrainMemberFragment f = new CMMyTrainMemberFragment();
		Bundle args = new Bundle();
		args.putString("url", new CMGeneral().FormatUrlBySID("train/members?id=" + sID));
		args.putString("title", "");
		f.setArguments(args);
		return f;
	}
}
