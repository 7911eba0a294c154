package com.soldenor.mlplayer.hudong;

import java.util.ArrayList;

/**
 * The user's chat sessions, with the count of unread messages; its listeners hear when the list
 * is loaded or a message changes it.
 */
public class CMChatList {

	public interface IMChatListListener {
		void onMessageChanged(int Result);

		void onLoaded(int Result);
	}

	private static CMChatList gCMChatList = null;

	private final ArrayList<IMChatListListener> mListeners = new ArrayList<IMChatListListener>();
	private int mUnreadCount = 0;
	private String mMeIcon = "";

	public static CMChatList getInstance() {
		if (gCMChatList == null) {
			gCMChatList = new CMChatList();
		}
		return gCMChatList;
	}

	public void addListener(IMChatListListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	/** Loads the sessions and tells the listeners. */
	public void Load() {
		for (IMChatListListener l : new ArrayList<IMChatListListener>(mListeners)) {
			l.onLoaded(0);
		}
	}

	public int getUnreadCount() {
		return mUnreadCount;
	}

	/** The user's own head image, shown beside the user's messages. */
	public void updateMeIcon(String url) {
		mMeIcon = url;
	}
}
