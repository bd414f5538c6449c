/*
 * Stand-in for the Umeng update SDK (com.umeng.update.UmengUpdateAgent), which is not served here.
 * It never finds an update; each call is logged under the tag "UmengUpdateAgent".
 */
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {

	private static final String TAG = "UmengUpdateAgent";

	public static void setUpdateCheckConfig(boolean check) {
		Log.i(TAG, "setUpdateCheckConfig " + check);
	}

	public static void update(Context context) {
		Log.i(TAG, "update: no update");
	}
}
