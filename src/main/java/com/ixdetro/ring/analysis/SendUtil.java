/*
 * Uploads buffered analytics. Page records and events are each wrapped in a JSON object with the
 * device id and posted as the "key" parameter to their own endpoint. sendPage counts its calls and
 * sends only once the count exceeds five, resetting it after a post; sendPageNow sets the count to
 * 6 so the next check passes.
 */
package com.ixdetro.ring.analysis;

import android.content.Context;
import android.util.Log;

import com.ixdetro.libary.http.AsyncHttpClient;
import com.ixdetro.libary.http.RequestParams;
import com.ixdetro.libary.util.ConfigUtils;
import com.ixdetro.ring.util.C;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendUtil {

	private static int pageCount = 0;
	public static void sendPage(Context context,AsyncHttpClient client){
		try {
			pageCount++;
		// A null client still advances the count, so a later call with a client may send at once.
		if(client==null)return;
		// page records are only sent after more than five calls
		if(pageCount>5){
		JSONArray array = AnalysisPageManager.getJson(context);
		if (array != null) {
			JSONObject obj = new JSONObject();
			obj.put("page", array);
			obj.put("did", ConfigUtils.getUniqueID(context));
			RequestParams params = new RequestParams("key", obj.toString());
			Log.i("json", obj.toString());
			client.post(context, C.URL.ANA_PAGE(), params, null);
			// With nothing buffered the count stays above five, so every following call tries
			// again.
			pageCount = 0;
		}
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public static void sendPageNow(Context context,AsyncHttpClient client){
		pageCount = 6;
		sendPage(context, client);
	}

	public static void sendEvent(Context context,AsyncHttpClient client){
		try {
			JSONArray array = AnalysisEventManager.getJson(context);
			if (array != null) {
				JSONObject obj = new JSONObject();
				obj.put("event", array);
				obj.put("did", ConfigUtils.getUniqueID(context));

				RequestParams params = new RequestParams("key", obj.toString());
				client.post(context, C.URL.ANA_BEHAVIOR(), params, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		
	}
}
