package com.soldenor.mlplayer.hudong;

import com.soldenor.mlplayer.business.CMBrowser;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBrowserItem;

/**
 * The groups the user belongs to, from the learning server.
 */
public class CMMyGroup {

	private static CMMyGroup gCMMyGroup = null;

	private final CMBrowser mGroups = new CMBrowser(null);

	public static CMMyGroup getInstance() {
		if (gCMMyGroup == null) {
			gCMMyGroup = new CMMyGroup();
		}
		return gCMMyGroup;
	}

	public int size() {
		return mGroups.size();
	}

	public TBrowserItem get(int index) {
		return mGroups.get(index);
	}

	/** Hears when the groups are loaded. */
	public void setListener(IMCommon.IMUpdateDataListener listener) {
		mGroups.SetListener(listener);
	}

	/** Asks the server for the user's groups. */
	public void requestGroupList() {
		mGroups.Request("group", "groups");
	}
}
