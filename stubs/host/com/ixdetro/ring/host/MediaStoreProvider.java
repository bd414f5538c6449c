/*
 * Stand-in for the device's media provider (authority "media"), which Robolectric lacks: its own
 * fake refuses writes of _data, which RingsUtil makes as the devices of the code's time accepted.
 * The start and the tests register it in the fake's place. One SQLite table of audio rows serves
 * query, insert, update and delete on the MediaStore.Audio.Media collection URIs.
 */
package com.ixdetro.ring.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class MediaStoreProvider extends ContentProvider {

	private static final String TABLE = "audio";

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " _data TEXT, title TEXT, _display_name TEXT, mime_type TEXT,"
						+ " duration INTEGER, _size INTEGER, is_ringtone INTEGER,"
						+ " is_notification INTEGER, is_alarm INTEGER, is_music INTEGER,"
						+ " date_added INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		// The uri is ignored here and in update and delete, so an item URI with an id at its end
		// does not narrow the rows, unlike Android's media provider.
		return db.query(TABLE, projection, selection, selectionArgs, null, null,
				sortOrder);
	}

	/** date_added is the time of the insert in milliseconds, so rows added in one second keep their order */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		if (!row.containsKey("date_added")) {
			row.put("date_added", System.currentTimeMillis());
		}
		return ContentUris.withAppendedId(uri, db.insert(TABLE, null, row));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(TABLE, values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(TABLE, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return "audio/*";
	}
}
