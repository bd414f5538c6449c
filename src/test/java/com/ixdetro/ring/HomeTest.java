/*
 * Covers the main screen after launch: the feed filling the pager under the splash page, a failed
 * feed and the main_host override. It also covers tab switching with the category covers,
 * statistics sent to the stub server, and the clean-up when the activity is destroyed.
 */
package com.ixdetro.ring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdetro.ring.activity.MainActivity;
import com.ixdetro.ring.host.AppHost;
import com.ixdetro.ring.manager.StorageManager;
import com.ixdetro.ring.model.Ring;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The home feed, the tabs, the statistics and the clean-up. */
public class HomeTest extends AppTestBase {

	@Test
	public void homeFeedFillsThreePagesUnderTheSplashPage() {
		controller = AppHost.launch();
		final MainActivity main = controller.get();
		AppHost.waitFor("the home feed", () -> main.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
		// Right after the feed arrives, the splash page is still the top overlay; passing four
		// seconds removes it.
		assertEquals(R.id.splash_root, top(main).getId());
		AppHost.passTime(4000);
		assertNull(top(main));

		ViewPager pager = main.findViewById(R.id.mainpager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("hot first", 1, pager.getCurrentItem());
		assertEquals("滴答", text(row(page(main, 1), 0), R.id.title));
		assertEquals("夏日海浪", text(row(page(main, 0), 0), R.id.title));
		assertEquals("three covers in two rows", 2,
				((ViewGroup) main.findViewById(R.id.root_main_lay)).getChildCount());
	}

	@Test
	public void failedFetchShowsToastAndATapRemovesTheSplashPage() {
		// Pointing main_host at a missing path makes the feed request fail.
		System.setProperty("main_host", HOST + "/missing");
		controller = AppHost.launch();
		MainActivity main = controller.get();
		AppHost.waitFor("the toast", () -> ShadowToast.getLatestToast() != null);
		assertEquals(main.getString(R.string.play_ring_fail), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, main.findViewById(R.id.progressBar1).getVisibility());
		// The pager never gets an adapter when the feed fails.
		assertNull(((ViewPager) main.findViewById(R.id.mainpager)).getAdapter());

		// A tap removes the splash page without waiting out its four seconds.
		top(main).performClick();
		AppHost.passTime(10);
		assertNull(top(main));
	}

	@Test
	public void onlineParameterReplacesTheServiceHost() {
		System.setProperty("main_host", "http://mirror.app-host.example");
		ListView list = page(home(), 1);
		// Adapter position 1 is the first ring under the list's header, and its durl now starts
		// with the mirror host.
		assertTrue(((Ring) list.getAdapter().getItem(1)).getDurl()
				.startsWith("http://mirror.app-host.example/"));
	}

	@Test
	public void tabsSwitchPagesAndTheCategoryPageLoadsItsCovers() {
		MainActivity main = home();
		ViewPager pager = main.findViewById(R.id.mainpager);
		TextView newTv = main.findViewById(R.id.new_tv);
		TextView hotTv = main.findViewById(R.id.hot_tv);
		int red = main.getResources().getColor(R.color.simple_red);

		newTv.performClick();
		assertEquals(0, pager.getCurrentItem());
		// The selected tab turns simple_red and gets a background; the others lose both.
		assertEquals(red, newTv.getCurrentTextColor());
		assertNotNull(newTv.getBackground());
		assertNotEquals(red, hotTv.getCurrentTextColor());
		assertNull(hotTv.getBackground());

		main.findViewById(R.id.cate_tv).performClick();
		assertEquals(2, pager.getCurrentItem());
		final File cache = StorageManager.getInstance().getCacheDir();
		final ImageView cover = main.findViewById(R.id.category_img);
		// Three cover images in the storage cache and a bitmap on the first cover mean the
		// category page has finished loading.
		AppHost.waitFor("the covers", () -> cache.list().length == 3
				&& cover.getDrawable() instanceof BitmapDrawable);
		assertEquals("流行", text(main.findViewById(R.id.root_main_lay), R.id.category_title));

		// Changing the page directly, not through a tab, still recolours the tabs.
		pager.setCurrentItem(1);
		assertEquals(red, hotTv.getCurrentTextColor());
	}

	@Test
	public void statisticsReachTheirServers() {
		// Counted before launching, so the test measures the one user record that home adds.
		int users = server.received("user").size();
		MainActivity main = home();
		assertEquals(users + 1, server.received("user").size());

		// Playing a ring, then opening and closing search, produces a play event and a second page
		// visit.
		row(page(main, 1), 0).performClick();
		main.findViewById(R.id.main_ib_left).performClick();
		AppHost.passTime(10);
		top(main).findViewById(R.id.main_ib_left).performClick();
		AppHost.waitFor("the events", () -> !server.received("behavior").isEmpty()
				&& server.received("behavior").get(server.received("behavior").size() - 1).contains("\"play\""));

		// After pausing, the page statistics reach the server; the last record must hold both the
		// main and search pages plus a did field.
		controller.pause();
		AppHost.waitFor("the pages", () -> !server.received("page").isEmpty());
		List<String> pages = server.received("page");
		String last = pages.get(pages.size() - 1);
		assertTrue(last, last.contains("\"page\":\"main\"") && last.contains("\"page\":\"search\"")
				&& last.contains("\"did\""));
		assertTrue(ShadowLog.getLogsForTag("MobclickAgent").toString()
				.contains("onPageStart " + MainActivity.class.getName()));
	}

	@Test
	public void leavingEmptiesTheTempRingsAndStopsThePlayer() {
		final MainActivity main = home();
		row(page(main, 1), 0).performClick();
		AppHost.waitFor("the ring to play", () -> main.getPlayingPlayer() != null && main.getPlayingPlayer().isPlaying());
		final File temp = StorageManager.getInstance().getRingTempDir();
		// Playing one ring leaves exactly one file in the temp ring directory.
		assertEquals(1, temp.list().length);

		controller.pause().stop().destroy();
		// Destroying the activity removes the whole temp directory and stops the player.
		AppHost.waitFor("the clean-up", () -> !temp.exists());
		assertTrue(!main.getPlayingPlayer().isPlaying());
	}
}
