package com.fenrenor.common_utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenrenor.user_private.UserInfo;

/**
 * The users known on this device, one row a user name, in SQLite.
 */
public class StorageService extends SQLiteOpenHelper {

	public StorageService(Context context) {
		super(context, "storage.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE user (name TEXT PRIMARY KEY, uid INTEGER, portrait TEXT, sex INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Returns null for a user name that has no row.
	 */
	public UserInfo getUserInfo(String name) {
		Cursor c = getReadableDatabase().query("user", null, "name = ?", new String[] {"" + name}, null, null, null);
		UserInfo ui = null;
		if (c.moveToFirst()) {
			ui = new UserInfo();
			ui.userName = name;
			ui.userID = c.getInt(c.getColumnIndex("uid"));
			ui.userPortrait = c.getString(c.getColumnIndex("portrait"));
			ui.userSex = c.getInt(c.getColumnIndex("sex"));
		}
		c.close();
		return ui;
	}

	public void saveUserInfo(UserInfo ui) {
		ContentValues cv = new ContentValues();
		cv.put("name", ui.userName);
		cv.put("uid", ui.userID);
		cv.put("portrait", ui.userPortrait);
		cv.put("sex", ui.userSex);
		getWritableDatabase().insertWithOnConflict("user", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void freshUserPortrait(String name, String file) {
		ContentValues cv = new ContentValues();
		cv.put("portrait", file);
		getWritableDatabase().update("user", cv, "name = ?", new String[] {name});
	}
}
