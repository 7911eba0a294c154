/*
 * Shows the user's task list as a CMWmlFragment web page, loading the path task/list after
 * CMGeneral's FormatUrlBySID has formatted it.
 */
package com.soldenor.mlplayer;

import android.os.Bundle;

import com.soldenor.mlplayer.business.CMGeneral;

/**
 * The user's tasks, on the learning server's page.
 */
public class CMTaskListFragment extends CMWmlFragment {

	public static CMTaskListFragment newInstance(String sTitle) {
		CMTaskListFragment f = new CMTaskListFragment();
		Bundle args = new Bundle();
		args.putString("url", new CMGeneral().FormatUrlBySID("task/list"));
		args.putString("title", sTitle);
		f.setArguments(args);
		return f;
	}
}
