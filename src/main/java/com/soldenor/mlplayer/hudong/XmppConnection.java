package com.soldenor.mlplayer.hudong;

import android.os.Handler;
import android.os.Looper;

import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.hudong.db.ChatMessage;
import com.soldenor.mlplayer.hudong.db.DatabaseHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
	 * the learning server, whose result the listener hears on the main thread (1 when it is not
	 * reached).
	 */
	public void sendMessage(String groupId, String sender, final String content,
			final IMCommon.IMSimpleResultListener listener) throws SQLException {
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
				int result = 1;
				try {
					result = post(url, "content=" + URLEncoder.encode(content, "UTF-8")).getInt("result");
				} catch (Exception e) {
					// The message stays in the chat database.
				}
				final int r = result;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						listener.OnRequestFinish(r);
					}
				});
			}
		}.start();
	}

	/**
	 * Receives what other members posted to the user's groups since the last call: the messages are
	 * kept in the chat database, unread, and the chat list is told. Then, on the main thread, done
	 * runs.
	 */
	public void receiveMessages(final Runnable done) {
		final String url = new CMGeneral().FormatUrlBySID("group/messages");
		new Thread() {
			public void run() {
				try {
					JSONArray items = post(url, "").getJSONArray("items");
					for (int i = 0; i < items.length(); i++) {
						ChatMessage message = new ChatMessage();
						message.sessionId = items.getJSONObject(i).getString("group");
						message.sender = items.getJSONObject(i).getString("sender");
						message.content = items.getJSONObject(i).getString("content");
						message.time = items.getJSONObject(i).getLong("time");
						mHelper.getDao(ChatMessage.class).create(message);
					}
				} catch (Exception e) {
					// The server keeps them for the next load.
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						CMChatList.getInstance().messagesChanged();
						done.run();
					}
				});
			}
		}.start();
	}

	/** Posts a form to the learning server and returns its answer. */
	private static JSONObject post(String url, String form) throws java.io.IOException, JSONException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
		String answer = in.hasNext() ? in.next() : "";
		c.disconnect();
		return new JSONObject(answer);
	}

	public void closeConnection() {
		mHelper = null;
	}
}
