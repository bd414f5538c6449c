/*
 * Holds one flag that the app sets through setDebug. Only classes in this package can read it.
 */
package com.ixdetro.libary.util;

/** Whether the app using the library is a debug build. */
public class LibaryBuildConfig {

	static boolean debug;

	public static void setDebug(boolean isDebug) {
		debug = isDebug;
	}
}
