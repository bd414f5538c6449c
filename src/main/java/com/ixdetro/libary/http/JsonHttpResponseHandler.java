/*
 * Reads the whole body into a string and always runs parseResponse on it, even for error statuses.
 * The callback is chosen from both the status and the parse result, and the raw text is passed to
 * either callback. Requests that fail before any answer reach onFailure with status 0 and null
 * headers, text and parsed value.
 */
package com.ixdetro.libary.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;

/**
 * Reads the body as UTF-8 text and parses it with parseResponse on the request thread. A 2xx
 * answer that parses goes to onSuccess, anything else to onFailure.
 */
public abstract class JsonHttpResponseHandler<T> extends AsyncHttpResponseHandler {

	public void onSuccess(int statusCode, Header[] headers, String rawResponse, T response) {
	}

	public void onFailure(int statusCode, Header[] headers, Throwable e, String rawData,
			T errorResponse) {
	}

	/**
	 * Runs on the request thread for every status, so error bodies get parsed too. Any Throwable
	 * it throws turns the answer into a failure.
	 */
	protected abstract T parseResponse(String responseBody) throws Throwable;

	@Override
	protected void sendResponse(final int statusCode, final Header[] headers, InputStream body)
			throws IOException {
		final String text = readText(body);
		T parsed = null;
		Throwable error = null;
		try {
			parsed = parseResponse(text);
		} catch (Throwable e) {
			error = e;
		}
		// A 200 answer with a parse error fails with that error. A 500 answer that parses fails
		// with "HTTP 500" and still passes the parsed body on as errorResponse.
		if (error == null && statusCode / 100 == 2) {
			// Copied into a final local so the anonymous Runnable can capture it.
			final T response = parsed;
			postToMain(new Runnable() {
				@Override
				public void run() {
					onSuccess(statusCode, headers, text, response);
				}
			});
		} else {
			sendFailure(statusCode, headers,
					error != null ? error : new IOException("HTTP " + statusCode), text, parsed);
		}
	}

	@Override
	protected void sendFailure(Throwable error) {
		sendFailure(0, null, error, null, null);
	}

	private void sendFailure(final int statusCode, final Header[] headers, final Throwable error,
			final String text, final T parsed) {
		postToMain(new Runnable() {
			@Override
			public void run() {
				onFailure(statusCode, headers, error, text, parsed);
			}
		});
	}

	private static String readText(InputStream in) throws IOException {
		// A missing error stream reads as an empty string, so parseResponse always gets non-null
		// text.
		if (in == null) {
			return "";
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			// Decoding only after all bytes are collected keeps a multi-byte character whole even
			// when it spans two 4096-byte chunks.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
