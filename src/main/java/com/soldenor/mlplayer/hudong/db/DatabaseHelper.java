/*
 * Opens chat.db and creates the ChatMessage table the first time the database is made.
 */
package com.soldenor.mlplayer.hudong.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The app's chat database (ORMLite).
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "chat.db";
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, ChatMessage.class);
		} catch (SQLException e) {
			// onCreate cannot throw SQLException, so the failure is rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Raising DATABASE_VERSION calls this, which leaves the table unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion,
			int newVersion) {
	}
}
