/*
 * Stand-in for the ad platform's background service (com.app.tk.DService), whose SDK is not served
 * here. It is a plain service that does nothing once started.
 */
package com.app.tk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class DService extends Service {

	public static void startService(Context context) {
		context.startService(new Intent(context, DService.class));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
