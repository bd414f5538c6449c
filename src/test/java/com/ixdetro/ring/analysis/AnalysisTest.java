/*
 * Checks the statistics path against the in-process RingServer. AnalysisPageManager and
 * AnalysisEventManager buffer records, getJson drains them, SendUtil posts them through an
 * AsyncHttpClient, and UserStatistics posts first-run and update records. Posts are counted per
 * kind before each step, because AppHost keeps one server, whose received lists grow across tests.
 * The test then waits for an exact number more. setUp empties both buffers so no earlier test
 * leaves records behind.
 */
package com.ixdetro.ring.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.ixdetro.libary.analysis.UserStatistics;
import com.ixdetro.libary.http.AsyncHttpClient;
import com.ixdetro.ring.host.AppHost;
import com.ixdetro.ring.host.RingServer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The statistics: the buffers, SendUtil's thresholds and UserStatistics' first run and updates. */
@RunWith(RobolectricTestRunner.class)
public class AnalysisTest {

	private final Application context = RuntimeEnvironment.getApplication();
	private RingServer server;
	private AsyncHttpClient client;

	@Before
	public void setUp() throws Exception {
		// AppHost.setUp starts the server on its first call only and returns the same instance
		// afterwards.
		server = AppHost.setUp();
		client = new AsyncHttpClient();
		client.setMaxConnections(1);
		AnalysisPageManager.clean();
		AnalysisEventManager.clean();
	}

	private static PageAnalysis page(String name) {
		PageAnalysis page = new PageAnalysis();
		page.setPage(name);
		return page;
	}

	private void waitForPosts(final String kind, final int count) {
		// AppHost.waitFor runs the main looper between checks and fails after ten seconds; since
		// the count must match exactly, an extra post makes the wait time out too.
		AppHost.waitFor(kind, () -> server.received(kind).size() == count);
	}

	@Test
	public void buffersJoinRecordsAndDrainOnce() throws Exception {
		// Two page records go into the buffer; getJson must return both as one array in insertion
		// order and empty the buffer, so a second call gives null.
		AnalysisPageManager.setStringToPrefs(context, page("a"));
		AnalysisPageManager.setStringToPrefs(context, page("b"));
		JSONArray pages = AnalysisPageManager.getJson(context);
		assertEquals(2, pages.length());
		assertEquals("b", pages.getJSONObject(1).getString("page"));
		// The id was never set on this record and reads back as the text "null".
		assertEquals("null", pages.getJSONObject(1).getString("id"));
		assertNull(AnalysisPageManager.getJson(context));

		EventAnalysis event = new EventAnalysis();
		event.setEvent(AnalysisEventManager.E.down.name());
		AnalysisEventManager.setStringToPrefs(context, event);
		AnalysisEventManager.setStringToPrefs(context, event);
		assertEquals(2, AnalysisEventManager.getJson(context).length());
		assertNull(AnalysisEventManager.getJson(context));
	}

	@Test
	public void pagesGoOutAfterMoreThanFiveOrAtOnce() {
		int posts = server.received("page").size();
		AnalysisPageManager.setStringToPrefs(context, page("first"));
		// sendPageNow posts the one buffered page with no threshold.
		SendUtil.sendPageNow(context, client);
		waitForPosts("page", ++posts);

		AnalysisPageManager.setStringToPrefs(context, page("second"));
		// Five sendPage calls must leave the record buffered; the sixth empties the buffer and
		// posts, which is the more-than-five rule the test name gives.
		for (int i = 0; i < 5; i++) {
			SendUtil.sendPage(context, client);
		}
		assertTrue("kept after five", AnalysisPageManager.getString().contains("second"));
		SendUtil.sendPage(context, client);
		assertEquals("", AnalysisPageManager.getString());
		waitForPosts("page", ++posts);
		String sent = server.received("page").get(posts - 1);
		// The posted key field is a JSON object whose first member is the page array, and it
		// carries a did member as well.
		assertTrue(sent, sent.startsWith("{\"page\":[{\"page\":\"second\"") && sent.contains("\"did\":"));
	}

	@Test
	public void eventsGoOutWheneverThereAreAny() {
		int posts = server.received("behavior").size();
		// With an empty buffer this send must post nothing; if it did post, the count would pass
		// posts + 1, and the wait below would time out.
		SendUtil.sendEvent(context, client);
		EventAnalysis event = new EventAnalysis();
		event.setEvent(AnalysisEventManager.E.play.name());
		AnalysisEventManager.setStringToPrefs(context, event);
		SendUtil.sendEvent(context, client);
		waitForPosts("behavior", posts + 1);
		assertTrue(server.received("behavior").get(posts).startsWith("{\"event\":[{\"event\":\"play\""));
	}

	@Test
	public void userStatisticsReportFirstRunAndNewVersionsOnly() {
		// The two URLs come from C.URL; their requests reach RingServer through the HTTP proxy
		// properties that AppHost.setUp sets.
		UserStatistics statistics = new UserStatistics() {
			@Override
			protected String getUserSendUrl() {
				return com.ixdetro.ring.util.C.URL.ANA_USER();
			}

			@Override
			protected String getUpdateSendUrl() {
				return com.ixdetro.ring.util.C.URL.ANA_UPDATE();
			}
		};
		int users = server.received("user").size();
		int updates = server.received("update").size();
		statistics.run(context, client);
		waitForPosts("user", users + 1);
		// The second run keeps the stored version, so it must post nothing. Then the version
		// stored under "version" in user_statistics is set back to 0.9, so the third run must post
		// one update carrying 1.0.
		statistics.run(context, client);
		context.getSharedPreferences("user_statistics", Context.MODE_PRIVATE).edit()
				.putString("version", "0.9").commit();
		statistics.run(context, client);
		// No post can be awaited for a run that must send nothing, so a behavior post serves as a
		// marker. With the client limited to one connection in setUp, the earlier posts are
		// expected to have arrived by the time it lands, and the counts are checked only then.
		int events = server.received("behavior").size();
		AnalysisEventManager.setStringToPrefs(context, new EventAnalysis());
		SendUtil.sendEvent(context, client);
		waitForPosts("behavior", events + 1);
		assertEquals("same version sends nothing", users + 1, server.received("user").size());
		assertEquals(updates + 1, server.received("update").size());
		assertTrue(server.received("update").get(updates).contains("\"version\":\"1.0\""));
	}
}
