package com.soldenor.mlplayer.hudong;

import com.soldenor.mlplayer.hudong.db.DatabaseHelper;

/**
 * The app's chat connection; it keeps its messages in the chat database.
 */
public class XmppConnection {

	private static XmppConnection gXmppConnection = null;

	private DatabaseHelper mHelper = null;

	public static XmppConnection getInstance() {
		if (gXmppConnection == null) {
			gXmppConnection = new XmppConnection();
		}
		return gXmppConnection;
	}

	public void setHelper(DatabaseHelper helper) {
		mHelper = helper;
	}

	public DatabaseHelper getHelper() {
		return mHelper;
	}

	public void closeConnection() {
		mHelper = null;
	}
}
