/*
 * Wraps Environment. hasSD is true only in the mounted state, so a read-only card counts as
 * absent, and getSdRoot depends on hasSD.
 */
package com.ixdetro.libary.util;

import android.os.Environment;

public class StorageUtils {

	public static boolean hasSD() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** path of the external storage, null when it is not mounted */
	public static String getSdRoot() {
		return hasSD() ? Environment.getExternalStorageDirectory().getPath() : null;
	}
}
