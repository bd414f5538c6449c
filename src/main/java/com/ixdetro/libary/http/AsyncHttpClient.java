/*
 * get and post both go through send, which queues one Runnable per request on this client's thread
 * pool. The Runnable opens an HttpURLConnection on the encoded url, writes the form body for
 * posts, and hands the status, headers and body stream to the handler. The start and finish
 * messages wrap every request, and any exception goes to sendFailure. The Context arguments are
 * not used by send.
 */
package com.ixdetro.libary.http;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * Small asynchronous http client over HttpURLConnection. Requests run on a pool of background
 * threads; the handler, which may be null, gets its callbacks on the main thread.
 */
public class AsyncHttpClient {

	private static final int DEFAULT_MAX_CONNECTIONS = 10;
	private static final int TIMEOUT = 20 * 1000;

	/**
	 * Core size equals maximum size because a ThreadPoolExecutor with an unbounded
	 * LinkedBlockingQueue never grows past its core size. Extra requests wait in the queue, and
	 * idle threads end after 30 seconds.
	 */
	private final ThreadPoolExecutor pool = new ThreadPoolExecutor(DEFAULT_MAX_CONNECTIONS,
			DEFAULT_MAX_CONNECTIONS, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

	public AsyncHttpClient() {
		// Lets the core threads time out too, so a client that has been idle holds no threads.
		pool.allowCoreThreadTimeOut(true);
	}

	/** how many requests may run at once */
	public void setMaxConnections(int maxConnections) {
		// The order keeps core at or below maximum at every step, which ThreadPoolExecutor
		// requires. Raising 10 to 15 sets the maximum first, and lowering to 5 sets the core
		// first. A value below 1 ends in IllegalArgumentException.
		if (maxConnections > pool.getMaximumPoolSize()) {
			pool.setMaximumPoolSize(maxConnections);
			pool.setCorePoolSize(maxConnections);
		} else {
			pool.setCorePoolSize(maxConnections);
			pool.setMaximumPoolSize(maxConnections);
		}
	}

	public void get(Context context, String url, AsyncHttpResponseHandler handler) {
		// With no params, send leaves the connection on its default method, GET.
		send(url, null, handler);
	}

	public void post(Context context, String url, RequestParams params,
			AsyncHttpResponseHandler handler) {
		send(url, params, handler);
	}

	private void send(final String url, final RequestParams params,
			final AsyncHttpResponseHandler handler) {
		pool.execute(new Runnable() {
			@Override
			public void run() {
				// A null handler makes the request fire-and-forget: there are no callbacks, and
				// the body is closed unread.
				if (handler != null) {
					handler.sendStartMessage();
				}
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(encodeUrl(url))
							.openConnection();
					connection.setConnectTimeout(TIMEOUT);
					connection.setReadTimeout(TIMEOUT);
					if (params != null) {
						// Enabling output makes HttpURLConnection send a POST.
						connection.setDoOutput(true);
						connection.setRequestProperty("Content-Type",
								"application/x-www-form-urlencoded");
						OutputStream out = connection.getOutputStream();
						out.write(params.toString().getBytes("UTF-8"));
						out.close();
					}
					// This call sends the request and waits for the status line, bounded by the
					// connect and read timeouts.
					int status = connection.getResponseCode();
					// For status 400 and up, getInputStream throws, so the error stream is used
					// instead. The error stream can be null when the server sent no body.
					InputStream body = status >= 400 ? connection.getErrorStream() : connection
							.getInputStream();
					if (handler != null) {
						// From here the handler owns the body stream and must close it.
						handler.sendResponse(status, getHeaders(connection), body);
					} else if (body != null) {
						body.close();
					}
				} catch (Exception e) {
					// Every exception ends up here: a bad url, a timeout, or one that sendResponse
					// itself throws.
					if (handler != null) {
						handler.sendFailure(e);
					}
				} finally {
					// Runs after both success and failure and posts after the result, so onFinish
					// always comes last.
					if (handler != null) {
						handler.sendFinishMessage();
					}
				}
			}
		});
	}

	/**
	 * Percent-encodes spaces and non-ASCII characters (as UTF-8); the rest stays as given, but for
	 * an empty path, which is sent as "/" like other http clients do.
	 */
	static String encodeUrl(String url) throws IOException {
		StringBuilder result = new StringBuilder();
		for (byte b : url.replaceFirst("^(\\w+://[^/?#]+)(?=[?#]|$)", "$1/").getBytes("UTF-8")) {
			if (b == ' ' || b < 0) {
				// b & 0xff turns the signed byte into 0–255. "é" is the bytes C3 A9 and becomes
				// "%C3%A9", and a space becomes "%20".
				result.append(String.format("%%%02X", b & 0xff));
			} else {
				// ASCII bytes map one to one onto chars, so existing "%", "?" and "#" pass through
				// unchanged.
				result.append((char) b);
			}
		}
		return result.toString();
	}

	private static Header[] getHeaders(HttpURLConnection connection) {
		List<Header> headers = new ArrayList<Header>();
		for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
			// HttpURLConnection reports the status line under a null key, so skipping that key
			// leaves only the real headers.
			if (field.getKey() != null) {
				// A header with several values becomes several Header entries with the same name.
				for (String value : field.getValue()) {
					headers.add(new BasicHeader(field.getKey(), value));
				}
			}
		}
		return headers.toArray(new Header[headers.size()]);
	}
}
