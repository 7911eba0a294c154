/*
 * Shows the user's message list as a CMWmlFragment web page, loading the path message/list after
 * CMGeneral's FormatUrlBySID has formatted it.
 */
package com.soldenor.mlplayer;

import android.os.Bundle;

import com.soldenor.mlplayer.business.CMGeneral;

/**
 * The user's message box, on the learning server's page.
 */
public class CMPushMsgFragment extends CMWmlFragment {

	public static CMPushMsgFragment newInstance(String sTitle) {
		CMPushMsgFragment f = new CMPushMsgFragment();
		Bundle args = new Bundle();
		args.putString("url", new CMGeneral().FormatUrlBySID("message/list"));
		args.putString("title", sTitle);
		f.setArguments(args);
		return f;
	}
}
