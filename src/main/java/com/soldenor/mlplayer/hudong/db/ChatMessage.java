package com.soldenor.mlplayer.hudong.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A chat message kept in the chat database.
 */
@DatabaseTable(tableName = "chatmessage")
public class ChatMessage {
	@DatabaseField(generatedId = true)
	public int id;
	/** The chat (a group's id) the message belongs to. */
	@DatabaseField(index = true)
	public String sessionId;
	@DatabaseField
	public String sender;
	@DatabaseField
	public String content;
	@DatabaseField
	public long time;
	@DatabaseField
	public boolean read;
}
