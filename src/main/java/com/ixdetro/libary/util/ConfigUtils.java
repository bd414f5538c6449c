/*
 * Device and app facts: a per-device id and the app's version name, which UserStatistics sends
 * together.
 */
package com.ixdetro.libary.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class ConfigUtils {

	private static final String PREFS = "config";
	private static final String UNIQUE_ID = "unique_id";

	/** ANDROID_ID of the device, else a random id kept in the preferences. */
	public static String getUniqueID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// A null or empty ANDROID_ID falls back to a random UUID. The UUID is created once and
		// kept in the "config" preferences, so later calls return the same id.
		if (!TextUtils.isEmpty(id)) {
			return id;
		}
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		id = prefs.getString(UNIQUE_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			// commit writes synchronously, so the id is saved before it is returned.
			prefs.edit().putString(UNIQUE_ID, id).commit();
		}
		return id;
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
