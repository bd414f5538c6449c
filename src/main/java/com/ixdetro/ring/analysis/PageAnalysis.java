/*
 * Holds one page visit and turns it into a JSON object string for the page buffer, writing a null
 * page or id as the text "null".
 */
package com.ixdetro.ring.analysis;

import org.json.JSONException;
import org.json.JSONObject;

public class PageAnalysis {
	private String page;
	private String id;
	/**
	 * Package-private, unlike the other fields; it is written as 0 when no timestamp was set.
	 */
	long enterTs;

	public String getPage() {
		return page == null ? "null" : page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public String getId() {
		return id == null ? "null" : id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getEnterTs() {
		return enterTs;
	}

	public void setEnterTs(long enterTs) {
		this.enterTs = enterTs;
	}

	@Override
	public String toString() {
		JSONObject map = new JSONObject();
		try {
			map.put("page", getPage());
			map.put("id", getId());
			map.put("enterTs", getEnterTs());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map.toString();
	}

}
