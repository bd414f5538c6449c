/*
 * Static file helpers: making a directory on external storage, copying, deleting recursively, and
 * formatting names and sizes for display.
 */
package com.ixdetro.libary.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	/** The directory at this path under the SD root, created if missing; null without an SD root. */
	public static File mkDirs(String path) {
		String sdRoot = StorageUtils.getSdRoot();
		if (sdRoot == null) {
			return null;
		}
		// path is appended as given, so it should start with "/". For example, "/ring" under root
		// "/sdcard" gives "/sdcard/ring".
		File dir = new File(sdRoot + path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	public static void copyFile(File src, File dest) throws IOException {
		InputStream in = new FileInputStream(src);
		try {
			// dest is opened inside the outer try, so in is still closed when dest cannot be
			// created. An existing dest is overwritten.
			OutputStream out = new FileOutputStream(dest);
			try {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	public static boolean deleteFile(File file) {
		return file != null && file.delete();
	}

	/** Deletes the directory with everything in it. */
	public static boolean deleteDir(File dir) {
		if (dir == null) {
			return false;
		}
		// listFiles returns null for a plain file or an unreadable directory, so the recursion
		// stops at files, which the delete below then removes.
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				// Results for the children are ignored. The return value only tells whether dir
				// itself was removed, which fails if any child is left.
				deleteDir(child);
			}
		}
		return dir.delete();
	}

	/** "/a/b/song.ring" gives "song". */
	public static String getFileNameNoSuffix(String path) {
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		// dot > 0 keeps names that start with a dot whole, so ".nomedia" stays ".nomedia", while
		// "a.b.c" gives "a.b".
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/** A short readable size: 512 gives "512B", 1536 gives "1.5K", 2411724 gives "2.3M". */
	public static String TransfSize(long size) {
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			// Uses the default locale, so some locales print a comma, as in "1,5K". 1048575 bytes
			// gives "1024.0K", because it is still below the M limit.
			return String.format("%.1fK", size / 1024f);
		}
		return String.format("%.1fM", size / (1024f * 1024f));
	}
}
