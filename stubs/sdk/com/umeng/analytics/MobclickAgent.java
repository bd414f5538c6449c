/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent), which is not served
 * here. Each call is only logged under the tag "MobclickAgent". Online parameters come from the JVM
 * system property of the same name, "" when unset.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public static void openActivityDurationTrack(boolean track) {
		Log.i(TAG, "openActivityDurationTrack " + track);
	}

	public static void onPageStart(String page) {
		Log.i(TAG, "onPageStart " + page);
	}

	public static void onPageEnd(String page) {
		Log.i(TAG, "onPageEnd " + page);
	}

	public static void onResume(Context context) {
		Log.i(TAG, "onResume " + context);
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause " + context);
	}

	public static void updateOnlineConfig(Context context) {
		Log.i(TAG, "updateOnlineConfig");
	}

	public static String getConfigParams(Context context, String key) {
		String value = System.getProperty(key, "");
		Log.i(TAG, "getConfigParams " + key + "=" + value);
		return value;
	}

	public static void onError(Context context, String error) {
		Log.i(TAG, "onError " + error);
	}
}
