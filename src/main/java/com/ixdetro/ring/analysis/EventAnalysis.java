/*
 * Mutable record of one event, filled through setters and read back only as JSON text through
 * toString.
 */
package com.ixdetro.ring.analysis;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row event (play, down, set, ...) as buffered by AnalysisEventManager.
 */
public class EventAnalysis {
	private String event;
	private String value;
	private String id;
	private String page;
	/**
	 * Stays 0 until setClientTs is called. It is written as a JSON number, while the other fields
	 * are written as strings.
	 */
	private long clientTs;

	public void setEvent(String event) {
		this.event = event;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public void setClientTs(long clientTs) {
		this.clientTs = clientTs;
	}

	/**
	 * Produces the JSON object text that AnalysisEventManager buffers, with keys event, value, id,
	 * page and clientTs; a null field becomes the string "null", as in PageAnalysis.
	 */
	@Override
	public String toString() {
		JSONObject map = new JSONObject();
		try {
			// A null put into JSONObject removes the key, so String.valueOf is what keeps all five
			// keys present.
			map.put("event", String.valueOf(event));
			map.put("value", String.valueOf(value));
			map.put("id", String.valueOf(id));
			map.put("page", String.valueOf(page));
			map.put("clientTs", clientTs);
		} catch (JSONException e) {
			// put throws only for a null key or a non-finite number, and the keys here are
			// constants, so in practice the object is always complete.
			e.printStackTrace();
		}
		return map.toString();
	}
}
