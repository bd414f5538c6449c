/*
 * Stand-in for the splash ad SDK's listener (com.ssp.sdk.adInterface.SplashAdListener), which is
 * not served here; the methods are the ones SplashActivity implements.
 */
package com.ssp.sdk.adInterface;

public interface SplashAdListener {

	void onAdClick();

	void onAdClose();

	void onAdCountdown(int secondsUntilFinished);

	void onAdOpen();

	void onLoadFail(int errCode, String errMsg);

	void onLoadSuccess();
}
