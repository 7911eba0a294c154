package com.soldenor.mlplayer.hudong;

import java.util.ArrayList;

/**
 * The groups the user belongs to.
 */
public class CMMyGroup {

	private static CMMyGroup gCMMyGroup = null;

	private final ArrayList<String> mGroups = new ArrayList<String>();

	public static CMMyGroup getInstance() {
		if (gCMMyGroup == null) {
			gCMMyGroup = new CMMyGroup();
		}
		return gCMMyGroup;
	}

	public int size() {
		return mGroups.size();
	}

	/** Asks the server for the user's groups. */
	public void requestGroupList() {
	}
}
