/*
 * Drives AsyncHttpClient with FileAsyncHttpResponseHandler against the AppHost stub server and
 * throwaway local HttpServers. The tests check that a download is written to the path plus _temp
 * and only then appears at the path, and that interruption, a short body and errors leave no file.
 * Every handler appends its callbacks to the shared calls list, and download blocks until a new
 * finish entry appears, so each test reads one ordered log.
 */
package com.ixdetro.libary.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixdetro.ring.host.AppHost;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The client: downloads through a _temp file, interruption, clean-up, failures and encoding. */
@RunWith(RobolectricTestRunner.class)
public class AsyncHttpClientTest {

	/**
	 * The stub host answers this address with the bytes of stubs/host/data/audio/bell.wav, which
	 * assertTheWholeRingIsAtThePath compares against.
	 */
	private static final String AUDIO = "http://service.app-host.example/audio/bell.wav";

	private final AsyncHttpClient client = new AsyncHttpClient();
	private final List<String> calls = new ArrayList<String>();
	private File file;

	@Before
	public void setUp() throws Exception {
		AppHost.setUp();
		file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ring");
	}

	private File partial() {
		return new File(file.getPath() + "_temp");
	}

	private void assertTheWholeRingIsAtThePath() throws IOException {
		assertArrayEquals(Files.readAllBytes(new File("stubs/host/data/audio/bell.wav").toPath()),
				Files.readAllBytes(file.toPath()));
		assertFalse(partial().exists());
	}

	private void download(String url, final boolean interrupt) {
		// Index of the first entry this download can add; any earlier finish sits below it, so the
		// wait needs a fresh one. After a failed first download, calls holds two entries, finished
		// is 2 for the next download, and the old finish at index 1 does not count.
		final int finished = calls.size();
		client.get(null, url, new FileAsyncHttpResponseHandler(null, file.getPath()) {
			@Override
			protected void sendProgressMessage(int bytesWritten, int bytesTotal) {
				// Progress can fire many times; only the first report is kept, recording whether
				// the temp file and the final file exist and the announced total.
				if (calls.isEmpty()) {
					calls.add("progress " + partial().exists() + " " + file.exists() + " " + bytesTotal);
				}
				if (interrupt) {
					// Sets the request thread's interrupt flag, which the handler answers with
					// onInterrupt instead of onSuccess.
					Thread.currentThread().interrupt();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				calls.add("success " + statusCode);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				calls.add("failure " + statusCode);
			}

			@Override
			public void onInterrupt() {
				calls.add("interrupt");
			}

			@Override
			public void onFinish() {
				calls.add("finish");
			}
		});
		AppHost.waitFor("the download", () -> calls.lastIndexOf("finish") >= finished);
	}

	@Test
	public void downloadGoesToTempThenToThePath() throws Exception {
		download(AUDIO, false);
		assertEquals("[progress true false 24044, success 200, finish]", calls.toString());
		assertTheWholeRingIsAtThePath();
	}

	@Test
	public void interruptionDropsThePartialFile() {
		download(AUDIO, true);
		assertEquals("[progress true false 24044, interrupt, finish]", calls.toString());
		assertFalse(file.exists() || partial().exists());
	}

	/** Holds the request thread until the latch opens. */
	private static void await(CountDownLatch latch) {
		try {
			// A timeout returns false and is not checked, so a latch that never opens only holds
			// the handler for ten seconds.
			latch.await(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void anInterruptedRequestLeavesTheNewerRequestsFile() throws Exception {
		// The latches force an overlap on one _temp path. The first request waits in its progress
		// until the second is writing, then interrupts itself, and the second holds until the
		// first's onInterrupt has run. The first's clean-up thus happens while the second's file
		// is in place, and the second must still finish whole.
		final CountDownLatch secondWriting = new CountDownLatch(1);
		final CountDownLatch firstDone = new CountDownLatch(1);
		client.get(null, AUDIO, new FileAsyncHttpResponseHandler(null, file.getPath()) {
			@Override
			protected void sendProgressMessage(int bytesWritten, int bytesTotal) {
				await(secondWriting);
				Thread.currentThread().interrupt();
			}

			@Override
			public void onInterrupt() {
				calls.add("first interrupt");
				firstDone.countDown();
			}
		});
		// Starting the second request only once the first is writing makes both use the temp file
		// at the same time.
		AppHost.waitFor("the first download", () -> partial().exists());
		client.get(null, AUDIO, new FileAsyncHttpResponseHandler(null, file.getPath()) {
			@Override
			protected void sendProgressMessage(int bytesWritten, int bytesTotal) {
				secondWriting.countDown();
				await(firstDone);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				calls.add("second success");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				calls.add("second failure");
			}
		});
		AppHost.waitFor("the second download", () -> calls.size() == 2);
		assertEquals("[first interrupt, second success]", calls.toString());
		assertTheWholeRingIsAtThePath();
	}

	@Test
	public void aBrokenBodyLeavesNoFile() throws Exception {
		HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		broken.createContext("/", exchange -> {
			// Announces 100000 bytes but sends 5000 and closes, so the body ends early after a 200
			// status.
			exchange.sendResponseHeaders(200, 100000);
			OutputStream out = exchange.getResponseBody();
			out.write(new byte[5000]);
			out.flush();
			exchange.close();
		});
		broken.start();
		try {
			download("http://127.0.0.1:" + broken.getAddress().getPort() + "/", false);
		} finally {
			broken.stop(0);
		}
		assertEquals("[progress true false 100000, failure 200, finish]", calls.toString());
		assertFalse(file.exists() || partial().exists());
	}

	@Test
	public void errorsReachOnFailure() {
		download("http://service.app-host.example/audio/none.wav", false);
		// The connection to port 1 is expected to be refused, which gives status 0 because no
		// response arrived.
		download("http://127.0.0.1:1/", false);
		assertEquals("[failure 404, finish, failure 0, finish]", calls.toString());
		final String[] json = new String[1];
		client.get(null, "http://service.app-host.example/none", new JsonHttpResponseHandler<String>() {
			@Override
			protected String parseResponse(String responseBody) {
				// Returning the body unchanged makes parsed equal the raw text the stub sends with
				// its 404.
				return responseBody;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable e, String rawData, String parsed) {
				json[0] = statusCode + " " + parsed;
			}
		});
		AppHost.waitFor("the answer", () -> json[0] != null);
		assertEquals("404 not found", json[0]);
	}

	@Test
	public void spacesAndNonAsciiArePercentEncoded() throws Exception {
		// Spaces become %20 and each non-ASCII character becomes its percent-encoded bytes, while
		// ?, & and = are kept; an empty path gains a slash, also ahead of a query.
		assertEquals("http://h/search?keyword=funny%20%E9%93%83&skip=0",
				AsyncHttpClient.encodeUrl("http://h/search?keyword=funny 铃&skip=0"));
		assertEquals("http://h/", AsyncHttpClient.encodeUrl("http://h"));
		assertEquals("http://h/?a=1", AsyncHttpClient.encodeUrl("http://h?a=1"));
	}
}
