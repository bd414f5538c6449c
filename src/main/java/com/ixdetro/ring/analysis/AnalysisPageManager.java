/*
 * Holds PageAnalysis records in a static buffer as comma-separated JSON text. getJson returns null
 * when nothing is buffered; otherwise it clears the buffer and parses the saved text, wrapped in
 * brackets, as a JSONArray.
 */
package com.ixdetro.ring.analysis;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class AnalysisPageManager {

	private static StringBuffer buffer = new StringBuffer();

	public static JSONArray getJson(Context context) {
		try {
			String json = buffer.toString();
			if (TextUtils.isEmpty(json)) {
				return null;
			} else {
				clean();
				return new JSONArray(String.format("[%s]", json));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void setStringToPrefs(Context ctx, PageAnalysis pa) {
		if (buffer.length() == 0) {
			buffer.append(pa.toString());
		} else {
			buffer.append(String.format(",%s", pa.toString()));
		}
	}

	public static String getString() {
		return buffer.toString();
	}

	public static void clean() {
		buffer.delete(0, buffer.toString().length());
	}

}
