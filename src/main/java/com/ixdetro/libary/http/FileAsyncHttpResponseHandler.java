/*
 * sendResponse treats a status outside 2xx as a failure. Otherwise it copies the body in 4 KB
 * chunks into the temp file, checks the byte count against Content-Length, and renames the temp
 * file to the target. WRITERS is shared by all instances and guarded by its own lock. It records
 * which handler last claimed each temp path, and dropTemp consults it. Every outcome ends in
 * exactly one main-thread callback: onSuccess, onFailure or onInterrupt.
 */
package com.ixdetro.libary.http;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

/**
 * Streams the body into "PATH_temp" and renames it to PATH when complete, so PATH only ever holds
 * a whole file. An error or an interrupt of the request thread removes the partial file, unless a
 * newer request for the same path has started writing it.
 */
public class FileAsyncHttpResponseHandler extends AsyncHttpResponseHandler {

	/** The handler now writing each "PATH_temp". */
	private static final Map<String, FileAsyncHttpResponseHandler> WRITERS = new HashMap<String, FileAsyncHttpResponseHandler>();

	/**
	 * The target path. Its temp file is this path with "_temp" appended.
	 */
	private final File file;

	public FileAsyncHttpResponseHandler(Context context, String path) {
		this.file = new File(path);
	}

	public void onSuccess(int statusCode, Header[] headers, File file) {
	}

	public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
	}

	/** The request thread was interrupted; the partial file is gone. */
	public void onInterrupt() {
	}

	/** Called on the request thread after each chunk is written; bytesTotal is -1 when unknown. */
	protected void sendProgressMessage(int bytesWritten, int bytesTotal) {
	}

	@Override
	protected void sendResponse(final int statusCode, final Header[] headers, InputStream body)
			throws IOException {
		// Integer division keeps only the hundreds digit, so 204 / 100 is 2 and succeeds, while
		// 304 / 100 is 3 and fails.
		if (statusCode / 100 != 2) {
			if (body != null) {
				body.close();
			}
			sendFailure(statusCode, headers, new IOException("HTTP " + statusCode));
			return;
		}
		File temp = new File(file.getPath() + "_temp");
		try {
			boolean interrupted = false;
			// -1 when the header is absent, which turns the length check off.
			int total = headerInt(headers, "Content-Length");
			int written = 0;
			OutputStream out;
			// Claiming the path and opening the stream under the same lock means no dropTemp can
			// delete the file between those two steps. The put replaces an older claim, so from
			// here the older handler's dropTemp leaves the file alone. FileOutputStream empties
			// any file already at that path.
			synchronized (WRITERS) {
				WRITERS.put(temp.getPath(), this);
				out = new FileOutputStream(temp);
			}
			try {
				byte[] buffer = new byte[4096];
				// The interrupt flag is checked after each chunk. Thread.interrupted() also clears
				// the flag, so the pool thread does not stay interrupted.
				for (int n; !interrupted && (n = body.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
					written += n;
					// For a 10000-byte body with Content-Length 10000, progress reports 4096, 8192
					// and then 10000 of 10000.
					sendProgressMessage(written, total);
					interrupted = Thread.interrupted();
				}
			} finally {
				out.close();
				body.close();
			}
			if (interrupted) {
				dropTemp(temp);
				postToMain(new Runnable() {
					@Override
					public void run() {
						onInterrupt();
					}
				});
				return;
			}
			// A body shorter or longer than announced counts as a failure. For example, 8192 of
			// 10000 bytes throws, and the catch deletes the temp file.
			if (total >= 0 && written != total) {
				throw new IOException("body ended after " + written + " of " + total + " bytes");
			}
			// renameTo reports failure by returning false rather than by throwing, so the result
			// has to be checked.
			if (!temp.renameTo(file)) {
				throw new IOException("cannot rename " + temp + " to " + file);
			}
			// After the rename the temp path no longer exists, so this call mainly clears this
			// handler's claim.
			dropTemp(temp);
			postToMain(new Runnable() {
				@Override
				public void run() {
					onSuccess(statusCode, headers, file);
				}
			});
		} catch (IOException e) {
			// IOExceptions from reading, writing, the length check or the rename all land here,
			// and the 2xx status the server sent is passed on with them.
			dropTemp(temp);
			sendFailure(statusCode, headers, e);
		}
	}

	@Override
	protected void sendFailure(Throwable error) {
		// The client also calls this when sendResponse throws something other than an IOException,
		// so this handler's temp file and claim are dropped here as well. Status 0 and null
		// headers are passed on.
		dropTemp(new File(file.getPath() + "_temp"));
		sendFailure(0, null, error);
	}

	/** Deletes temp and ends this request's claim on it, unless a newer request is writing it. */
	private void dropTemp(File temp) {
		synchronized (WRITERS) {
			FileAsyncHttpResponseHandler writer = WRITERS.get(temp.getPath());
			// A null writer means no claim is live, so a leftover temp file is deleted. A
			// different writer means a newer request owns the file, so it is kept.
			if (writer == this || writer == null) {
				WRITERS.remove(temp.getPath());
				temp.delete();
			}
		}
	}

	private void sendFailure(final int statusCode, final Header[] headers, final Throwable error) {
		postToMain(new Runnable() {
			@Override
			public void run() {
				onFailure(statusCode, headers, error, file);
			}
		});
	}

	private static int headerInt(Header[] headers, String name) {
		// Header names are matched without regard to case, and the first match wins.
		for (Header header : headers) {
			if (header.getName().equalsIgnoreCase(name)) {
				return Integer.parseInt(header.getValue());
			}
		}
		return -1;
	}
}
