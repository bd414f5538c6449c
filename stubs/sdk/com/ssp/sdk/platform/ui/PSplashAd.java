/*
 * Stand-in for the splash ad SDK (com.ssp.sdk.platform.ui.PSplashAd), which is not served here. It
 * shows a plain placeholder instead of an ad, counts down COUNTDOWN seconds, one call a second,
 * then closes; a click on the skip view closes it at once.
 */
package com.ssp.sdk.platform.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ssp.sdk.adInterface.SplashAdListener;

public class PSplashAd {

	private static final int COUNTDOWN = 3;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final SplashAdListener listener;
	private int secondsLeft = COUNTDOWN;
	private boolean closed;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (secondsLeft == 0) {
				close();
				return;
			}
			listener.onAdCountdown(secondsLeft--);
			handler.postDelayed(this, 1000);
		}
	};

	public PSplashAd(Activity activity, ViewGroup container, String appId, String adId,
			TextView skipView, SplashAdListener listener) {
		this.listener = listener;
		TextView placeholder = new TextView(activity);
		placeholder.setText("广告");
		placeholder.setGravity(Gravity.CENTER);
		placeholder.setTextColor(Color.WHITE);
		placeholder.setBackgroundColor(Color.rgb(0x37, 0x47, 0x4F));
		container.addView(placeholder, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		skipView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		listener.onLoadSuccess();
		listener.onAdOpen();
		tick.run();
	}

	private void close() {
		if (!closed) {
			closed = true;
			handler.removeCallbacks(tick);
			listener.onAdClose();
		}
	}
}
