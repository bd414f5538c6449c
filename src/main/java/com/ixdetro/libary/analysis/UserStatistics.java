/*
 * Compares the app's version name with the one stored in private preferences by the previous run,
 * then posts to one of two urls that the subclass supplies. The user url is used when nothing is
 * stored yet, and the update url when the stored value differs. The current version is stored
 * after every run, so each first install or version change is reported once.
 */
package com.ixdetro.libary.analysis;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixdetro.libary.http.AsyncHttpClient;
import com.ixdetro.libary.http.RequestParams;
import com.ixdetro.libary.util.ConfigUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports a new user on the first run on a device, and an update when the version differs from
 * the one of the last run.
 */
public abstract class UserStatistics {

	private static final String PREFS = "user_statistics";
	private static final String VERSION = "version";

	protected abstract String getUserSendUrl();

	protected abstract String getUpdateSendUrl();

	public void run(Context context, AsyncHttpClient client) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String version = ConfigUtils.getVersionName(context);
		// Null means no earlier run stored a version. For example, stored "1.0" with current "1.1"
		// picks the update url, while equal values send nothing.
		String lastVersion = prefs.getString(VERSION, null);
		if (lastVersion == null) {
			send(context, client, getUserSendUrl(), version);
		} else if (!lastVersion.equals(version)) {
			send(context, client, getUpdateSendUrl(), version);
		}
		// Stored right away, before the post has run, because client.post only queues the request.
		// A report that fails is therefore not repeated on the next run.
		prefs.edit().putString(VERSION, version).commit();
	}

	private void send(Context context, AsyncHttpClient client, String url, String version) {
		try {
			JSONObject obj = new JSONObject();
			// The body is one form field named "key" whose value is JSON text such as
			// {"did":"…","version":"1.1"}. The handler is null, so the answer is discarded.
			obj.put("did", ConfigUtils.getUniqueID(context));
			obj.put(VERSION, version);
			client.post(context, url, new RequestParams("key", obj.toString()), null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
