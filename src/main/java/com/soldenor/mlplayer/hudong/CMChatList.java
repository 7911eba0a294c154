package com.soldenor.mlplayer.hudong;

import com.j256.ormlite.stmt.Where;
import com.soldenor.mlplayer.hudong.db.ChatMessage;

import java.sql.SQLException;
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

	public void removeListener(IMChatListListener listener) {
		mListeners.remove(listener);
	}

	/**
	 * Receives what others posted since the last time, then counts the unread messages of the chat
	 * database and tells the listeners (1 on a database error).
	 */
	public void Load() {
		XmppConnection.getInstance().receiveMessages(new Runnable() {
			public void run() {
				int result = recount();
				for (IMChatListListener l : new ArrayList<IMChatListListener>(mListeners)) {
					l.onLoaded(result);
				}
			}
		});
	}

	/** Messages came: counts the unread ones again and tells the listeners. */
	public void messagesChanged() {
		int result = recount();
		for (IMChatListListener l : new ArrayList<IMChatListListener>(mListeners)) {
			l.onMessageChanged(result);
		}
	}

	private int recount() {
		try {
			mUnreadCount = (int) countUnread(null);
			return 0;
		} catch (SQLException e) {
			return 1;
		}
	}

	/** The unread messages of one chat, or of all chats for null. */
	public static long countUnread(String sessionId) throws SQLException {
		Where<ChatMessage, ?> unread = XmppConnection.getInstance().getHelper().getDao(ChatMessage.class)
				.queryBuilder().where().eq("read", false);
		return (sessionId == null ? unread : unread.and().eq("sessionId", sessionId)).countOf();
	}

	public int getUnreadCount() {
		return mUnreadCount;
	}

	/** The user's own head image, shown beside the user's messages. */
	public void updateMeIcon(String url) {
		mMeIcon = url;
	}
}
