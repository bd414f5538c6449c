/*
 * Closes a cursor only when it exists and is still open, so callers can use it in finally blocks
 * without checking first.
 */
package com.ixdetro.libary.util;

import android.database.Cursor;

public class DataBaseUtils {

	public static void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}
}
