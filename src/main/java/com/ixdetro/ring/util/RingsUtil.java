/*
 * Registers a ring's saved file in the MediaStore audio table, makes it the default ringtone,
 * notification or alarm sound, and removes such entries again. The three setters differ only in
 * which IS_ flag is true and which RingtoneManager type they pass. Each goes through getUri, which
 * uses getAudioId to choose between inserting a new row and updating the row already keyed by the
 * file path. The setters print and swallow exceptions, so callers get no signal that one failed.
 */
package com.ixdetro.ring.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixdetro.libary.util.DataBaseUtils;
import com.ixdetro.libary.util.FileUtils;
import com.ixdetro.ring.model.Ring;

import java.io.File;

public class RingsUtil {

	public static void setCalling(Context context, Ring ring) {
		final ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		values.put(MediaStore.Audio.Media.IS_ALARM, false);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);
		try {
			Uri newUri = getUri(context, ring, values);
			RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * values may be null; otherwise the caller's ContentValues is filled in place with the path,
	 * title, name, MIME type, duration and size.
	 */
	public static Uri getUri(Context context, Ring ring, ContentValues values) {
		if (values == null) {
			values = new ContentValues();
		}
		String path = ring.getSavedPath();
		File sdfile = new File(path);
		// Looked up before the write so that an existing row's id can be reused.
		int ringtoneID = getAudioId(context, path);
		values.put(MediaStore.MediaColumns.DATA, sdfile.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, FileUtils.getFileNameNoSuffix(path));
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, sdfile.getName());
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
		values.put(MediaStore.Audio.Media.DURATION, ring.getDuring());
		values.put(MediaStore.Audio.Media.SIZE, ring.getSize());

		// getContentUriForPath picks the internal or external audio table by where the path lies.
		final Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);
		Uri newUri;
		// -1 means no row matched the path, so a row is inserted and its uri returned; otherwise
		// that row is updated and its uri is the table uri plus the id, e.g. id 42 gives TABLE/42.
		if (ringtoneID == -1) {
			newUri = context.getContentResolver().insert(uri, values);
		} else {
			newUri = Uri.withAppendedPath(uri, "" + ringtoneID);
			// The update matches on DATA = path, the same key getAudioId used; if several rows
			// share the path, getAudioId keeps the last id seen while this updates them all.
			context.getContentResolver().update(uri, values, MediaStore.MediaColumns.DATA + "=?", new String[] { path });
		}
		return newUri;
	}

	public static int getAudioId(Context context, String path) {
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Audio.Media._ID },
				MediaStore.MediaColumns.DATA + "=?", new String[] { path }, null);
		int ringtoneID = -1;
		// Keeps the id of the last matching row; no matches or a null cursor leave -1.
		while (cursor != null && cursor.moveToNext()) {
			ringtoneID = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
		}
		DataBaseUtils.closeCursor(cursor);
		return ringtoneID;
	}

	/**
	 * Returns false only when the delete throws; deleting zero rows still returns true.
	 */
	public static boolean deleteAudioId(Context context, String path) {
		boolean bool = true;
		try {
			Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);
			context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[] { path });
		} catch (Exception e) {
			e.printStackTrace();
			bool = false;
		}
		return bool;
	}

	public static void setNotification(Context context, Ring ring) {

		final ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
		values.put(MediaStore.Audio.Media.IS_ALARM, false);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);
		try {
			Uri newUri = getUri(context, ring, values);
			RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, newUri);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void setAlarm(Context context, Ring ring) {
		final ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		values.put(MediaStore.Audio.Media.IS_ALARM, true);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);
		try {
			Uri newUri = getUri(context, ring, values);
			RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, newUri);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static boolean deleteRing(Context context, String path) {
		boolean bool = true;
		try {
			// The MediaStore row is removed before the file, and deleteAudioId catches its own
			// exceptions, so a failed row delete does not stop the file delete.
			deleteAudioId(context, path);
			FileUtils.deleteFile(new File(path));
		} catch (Exception e) {
			e.printStackTrace();
			bool = false;
		}
		return bool;
	}

	/**
	 * Uses the absolute path so it matches the DATA value that getUri stores from getAbsolutePath.
	 */
	public static boolean deleteRing(Context context, File file) {

		boolean bool = true;
		try {
			deleteAudioId(context, file.getAbsolutePath());
			FileUtils.deleteFile(file);
		} catch (Exception e) {
			e.printStackTrace();
			bool = false;
		}
		return bool;
	}

}
