/*
 * Collects analytics events in a static buffer shared across the process, as comma-joined JSON
 * object strings, and drains them as one JSONArray by wrapping the text in brackets. The setEvent
 * methods build an EventAnalysis stamped with the current time and a page name, then append it.
 * getJson clears the buffer before parsing, so a failed parse returns null and the buffered text
 * is gone.
 */
package com.ixdetro.ring.analysis;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.ixdetro.ring.fragment.AbstractRingFragment;

import org.json.JSONArray;
import org.json.JSONException;

public class AnalysisEventManager {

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

	public static void setEventShareToPrefs(AbstractRingFragment f,
			E event, String ringid,String date) {
		setEventShareToPrefs(f, event, ringid, date, f.getPageName());
	}

	public static void setEventShareToPrefs(Fragment f, E event,
			String ringid, String date,String page) {
		EventAnalysis eventAnalysis = new EventAnalysis();
		eventAnalysis.setEvent(event.name());
		eventAnalysis.setValue(date);
		eventAnalysis.setId(ringid);
		eventAnalysis.setPage(page);
		eventAnalysis.setClientTs(System.currentTimeMillis());
		setStringToPrefs(f.getActivity(), eventAnalysis);
	}

	/**
	 * The first entry is added bare and each later one gets a leading comma; for example, A then B
	 * gives "A,B", which getJson parses as "[A,B]".
	 */
	public static void setStringToPrefs(Context ctx, EventAnalysis pa) {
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

	public enum E {
		play, down, delete, set, set_to,pause
	}

}
