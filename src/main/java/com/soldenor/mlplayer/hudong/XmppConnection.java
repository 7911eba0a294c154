package com.soldenor.mlplayer.hudong;

import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.hudong.db.ChatMessage;
import com.soldenor.mlplayer.hudong.db.DatabaseHelper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.SQLException;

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

	/**
	 * Sends a message of the user to a group: it is kept in the chat database, read, and posted to
	 * the learning server.
	 */
	public void sendMessage(String groupId, String sender, final String content) throws SQLException {
		ChatMessage message = new ChatMessage();
		message.sessionId = groupId;
		message.sender = sender;
		message.content = content;
		message.time = System.currentTimeMillis();
		message.read = true;
		mHelper.getDao(ChatMessage.class).create(message);
		final String url = new CMGeneral().FormatUrlBySID("group/message?group=" + groupId);
		new Thread() {
			public void run() {
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
					c.setDoOutput(true);
					OutputStream out = c.getOutputStream();
					out.write(("content=" + URLEncoder.encode(content, "UTF-8")).getBytes("UTF-8"));
					out.close();
					c.getResponseCode();
					c.disconnect();
				} catch (java.io.IOException e) {
					// The message stays in the chat database.
				}
			}
		}.start();
	}

	public void closeConnection() {
		mHelper = null;
	}
}
