/*
 * AsyncHttpClient calls sendStartMessage, then sendResponse or sendFailure, then
 * sendFinishMessage, all on its worker thread. Subclasses read the answer there and use postToMain
 * to move their own callbacks to the main thread. Each post enters the main looper's queue in call
 * order, which is what keeps the callbacks in order.
 */
package com.ixdetro.libary.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;

/**
 * Base of the response handlers of AsyncHttpClient. The answer is read on the request thread; the
 * callbacks run on the main thread: onStart, then the result, then onFinish.
 */
public abstract class AsyncHttpResponseHandler {

	/**
	 * Bound to the main looper, so this handler can be created on any thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public void onStart() {
	}

	public void onFinish() {
	}

	/** Reads the answer on the request thread and posts the result. */
	protected abstract void sendResponse(int statusCode, Header[] headers, InputStream body)
			throws IOException;

	/** The request failed before an answer could be read. */
	protected abstract void sendFailure(Throwable error);

	protected void postToMain(Runnable runnable) {
		mainHandler.post(runnable);
	}

	/**
	 * Package-private, so only the client in this package can trigger start and finish.
	 */
	void sendStartMessage() {
		postToMain(new Runnable() {
			@Override
			public void run() {
				onStart();
			}
		});
	}

	void sendFinishMessage() {
		postToMain(new Runnable() {
			@Override
			public void run() {
				onFinish();
			}
		});
	}
}
