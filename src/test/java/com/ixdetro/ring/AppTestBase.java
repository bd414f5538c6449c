/*
 * Shared base for the app's Robolectric tests. setUpHost resets the host and global state before
 * each test, and home reaches the main screen. The static helpers locate pager pages, rows,
 * overlay pages and row icons, and drive touches.
 */
package com.ixdetro.ring;

import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdetro.ring.activity.MainActivity;
import com.ixdetro.ring.analysis.AnalysisEventManager;
import com.ixdetro.ring.analysis.AnalysisPageManager;
import com.ixdetro.ring.host.AppHost;
import com.ixdetro.ring.host.RingServer;
import com.ixdetro.ring.util.C;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Readies the host for each test and finds what a user sees on the main screen. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Element 0 as it stood when the class loaded; the array is static and shared, so setUpHost
	 * writes it back before every test.
	 */
	protected static final String HOST = C.URL.HOST_SERVICE_VAR[0];
	protected RingServer server;
	protected ActivityController<MainActivity> controller;

	@Before
	public void setUpHost() throws Exception {
		server = AppHost.setUp();
		C.URL.HOST_SERVICE_VAR[0] = HOST;
		// Tests set main_host to send the feed request to another host; clearing it restores the
		// default.
		System.clearProperty("main_host");
		AnalysisPageManager.clean();
		AnalysisEventManager.clean();
	}

	/** The app started from its launcher, with the home feed loaded and the splash page gone. */
	protected MainActivity home() {
		controller = AppHost.launch();
		final MainActivity main = controller.get();
		AppHost.waitFor("the home feed", () -> main.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
		AppHost.passTime(4000);
		return main;
	}

	/** the list of a page of the pager (0 newest, 1 hot), with its rows laid out */
	protected static ListView page(MainActivity main, int position) {
		final ListView list = main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.mainpager + ":" + position).getView()
				.findViewById(R.id.rings_listview);
		// More than one child means the header plus at least one ring row are laid out.
		AppHost.waitFor("the rows", () -> list.getChildCount() > 1);
		return list;
	}

	/** the row of the index-th ring, below the list's header */
	protected static View row(ListView list, int index) {
		// ListView holds views only for visible positions, so the adapter position (index plus
		// headers) is shifted back by the first visible one; with one header and nothing scrolled,
		// index 0 is child 1.
		return list.getChildAt(index + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	/** the root of the page added last over the main screen, null when none is */
	protected static View top(MainActivity main) {
		ViewGroup root = main.findViewById(R.id.main_root);
		int pages = root.getChildCount() - 1;
		// Child 0 of main_root is the main screen, and each opened page adds a container whose
		// first child is the page; with three children, the container at 2 is used.
		return pages == 0 ? null : ((ViewGroup) root.getChildAt(pages)).getChildAt(0);
	}

	/** drags the list as a user's finger would, by distance pixels (up when negative) */
	public static void drag(ListView list, int distance) {
		AppHost.passTime(100);
		long t = SystemClock.uptimeMillis();
		// Starts near the bottom for an upward drag and near the top for a downward one.
		int y = distance < 0 ? list.getHeight() - 5 : 5;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		for (int i = 1; i <= 60; i++) {
			// Sixty moves 10 ms apart walk the finger evenly; for -1200, each step is 20 pixels
			// further up.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, y + i * distance / 60, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 50, y + distance, 0));
		AppHost.passTime(100);
	}

	/** the drawable resource the row's play button shows */
	protected static int icon(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.play)).getDrawable()).getCreatedFromResId();
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
