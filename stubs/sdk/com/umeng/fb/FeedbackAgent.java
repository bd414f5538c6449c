/*
 * Stand-in for the Umeng feedback SDK (com.umeng.fb.FeedbackAgent), which is not served here. No
 * feedback service stands behind it: each call is only logged under the tag "FeedbackAgent".
 */
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class FeedbackAgent {

	private static final String TAG = "FeedbackAgent";

	public FeedbackAgent(Context context) {
	}

	public void sync() {
		Log.i(TAG, "sync");
	}

	public void startFeedbackActivity() {
		Log.i(TAG, "startFeedbackActivity");
	}
}
