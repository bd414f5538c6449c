/*
 * Walks the overlay pages opened from the main screen: a category cover's list, the search page
 * with hot tags, typed, empty and unmatched keys and the clear icon, the local ring page with
 * play, set and delete, and the about page. open clicks a button, lets the page attach and returns
 * the new top page. names waits until the list holds the expected number of rings and reads their
 * names in order.
 */
package com.ixdetro.ring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.ixdetro.ring.activity.MainActivity;
import com.ixdetro.ring.host.AppHost;
import com.ixdetro.ring.manager.StorageManager;
import com.ixdetro.ring.model.Ring;
import com.ixdetro.ring.util.RingsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Categories, search, local rings and about. */
public class PagesTest extends AppTestBase {

	private MainActivity main;

	private View open(View button) {
		button.performClick();
		// Ten milliseconds of host time let the click's page be added before top reads it.
		AppHost.passTime(10);
		return top(main);
	}

	private static List<String> names(final ListView list, final int count) {
		// Counts only ring rows, leaving out headers and footers, so a load-more footer does not
		// change the count.
		AppHost.waitFor("the rows", () -> list.getCount() - list.getHeaderViewsCount()
				- list.getFooterViewsCount() == count);
		List<String> names = new ArrayList<String>();
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			names.add(((Ring) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	@Test
	public void aCategoryCoverOpensItsTitledList() {
		main = home();
		main.findViewById(R.id.cate_tv).performClick();
		ViewGroup grid = main.findViewById(R.id.root_main_lay);
		ViewGroup firstRow = (ViewGroup) grid.getChildAt(0);
		assertEquals("two columns", 2, firstRow.getChildCount());
		View page = open(firstRow.getChildAt(0));
		assertEquals("流行", text(page, R.id.main_title));
		// Names come from the adapter, so the rows need not be on screen.
		assertEquals(Arrays.asList("夏日海浪", "春天的风", "流星雨"),
				names((ListView) page.findViewById(R.id.rings_listview), 3));
		page.findViewById(R.id.main_ib_left).performClick();
		AppHost.passTime(10);
		assertNull(top(main));
	}

	@Test
	public void hotTagsAndTypedKeysOpenTheirResults() {
		main = home();
		View search = open(main.findViewById(R.id.main_ib_left));
		final GridView tags = search.findViewById(R.id.saerchgrid);
		AppHost.waitFor("the hot tags", () -> tags.getAdapter() != null);
		assertEquals("流行", tags.getAdapter().getItem(0));
		tags.performItemClick(null, 0, 0);
		AppHost.passTime(10);
		View results = top(main);
		assertEquals("流行", text(results, R.id.main_title));
		// The search results come in a different order from the category list of the same name.
		assertEquals(Arrays.asList("春天的风", "流星雨", "夏日海浪"),
				names((ListView) results.findViewById(R.id.rings_listview), 3));
		results.findViewById(R.id.main_ib_left).performClick();
		AppHost.passTime(10);
		// Going back from the results returns to the same search page instance.
		assertEquals(search, top(main));

		EditText key = search.findViewById(R.id.search_edit);
		key.setText("funny duck");
		results = open(search.findViewById(R.id.search_bunnton));
		assertEquals(Arrays.asList("Funny Duck"),
				names((ListView) results.findViewById(R.id.rings_listview), 1));

		results.findViewById(R.id.main_ib_left).performClick();
		AppHost.passTime(10);
		// The & stays part of the keyword, so the whole key matches no ring.
		key.setText("funny & duck");
		final View none = open(search.findViewById(R.id.search_bunnton));
		AppHost.waitFor("no ring for the whole key", () -> none.findViewById(R.id.noRing).isShown());
	}

	@Test
	public void emptyKeyNoResultAndTheClearIcon() {
		main = home();
		View search = open(main.findViewById(R.id.main_ib_left));
		search.findViewById(R.id.search_bunnton).performClick();
		assertEquals(main.getString(R.string.search_tip1), ShadowToast.getTextOfLatestToast());

		EditText key = search.findViewById(R.id.search_edit);
		key.setText("没有这首");
		// Any text shows a clear icon at the right-hand end, index 2 of the compound drawables.
		assertNotNull("clear icon", key.getCompoundDrawables()[2]);
		final View results = open(search.findViewById(R.id.search_bunnton));
		AppHost.waitFor("no ring", () -> results.findViewById(R.id.noRing).isShown());
		assertEquals("没有找到与“没有这首”相关的铃声", text(results, R.id.noRing));

		results.findViewById(R.id.main_ib_left).performClick();
		AppHost.passTime(10);
		long now = SystemClock.uptimeMillis();
		// A touch released 5 pixels inside the right edge lands on the clear icon, which empties
		// the text and hides the icon.
		key.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, key.getWidth() - 5, 5, 0));
		assertEquals("", key.getText().toString());
		assertNull(key.getCompoundDrawables()[2]);
	}

	@Test
	public void localRingsPlaySetAndDelete() {
		main = home();
		ListView hot = page(main, 1);
		// Each of the first two hot rings is played until its icon shows pause, then saved with
		// down_ring; the toast is reset so the next wait cannot match the previous success.
		for (int i = 0; i < 2; i++) {
			final View row = row(hot, i);
			row.performClick();
			AppHost.waitFor("the download", () -> icon(row) == R.drawable.pause_button);
			row.findViewById(R.id.down_ring).performClick();
			final String succ = main.getString(R.string.down_succ);
			AppHost.waitFor("the copy", () -> succ.equals(ShadowToast.getTextOfLatestToast()));
			ShadowToast.reset();
		}
		View local = open(main.findViewById(R.id.main_ib_right));
		assertEquals(main.getString(R.string.localring), text(local, R.id.main_title));
		ListView list = local.findViewById(R.id.rings_listview);
		// Local rings list the latest saved first, so the second download leads.
		assertEquals("newest first", Arrays.asList("老电话", "滴答"), names(list, 2));
		AppHost.passTime(10);

		final View row = row(list, 0);
		row.performClick();
		// The saved file is the ring name plus .ring inside the rings directory.
		String path = new File(StorageManager.getInstance().getRingsDir(), "老电话.ring").getPath();
		assertTrue(main.getPlayingPlayer().isPlaying());
		// The play button toggles the same player between paused and playing.
		row.findViewById(R.id.play).performClick();
		assertFalse(main.getPlayingPlayer().isPlaying());
		row.findViewById(R.id.play).performClick();
		assertTrue(main.getPlayingPlayer().isPlaying());

		row.findViewById(R.id.set_ring).performClick();
		AppHost.passTime(10);
		// set_msg in the set dialog makes the ring the notification sound.
		ShadowDialog.getLatestDialog().findViewById(R.id.set_msg).performClick();
		final String succ = main.getString(R.string.msg_ring_succ);
		AppHost.waitFor("the set", () -> succ.equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(Settings.System.getString(main.getContentResolver(), Settings.System.NOTIFICATION_SOUND) != null);

		row.findViewById(R.id.down_ring).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming the delete removes the file, the row and the MediaStore entry for its path.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.passTime(10);
		assertFalse(new File(path).exists());
		assertEquals(Arrays.asList("滴答"), names(list, 1));
		assertEquals(0, main.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
				MediaStore.Audio.Media.DATA + "=?", new String[] {path}, null).getCount());
	}

	@Test
	public void localProgressStillMovesAfterADelete() throws Exception {
		// No feed is loaded here; the two local rings are empty files made directly in the rings
		// directory and handed to RingsUtil.getUri before the local page opens.
		System.setProperty("main_host", HOST + "/missing");
		controller = AppHost.launch();
		main = controller.get();
		File dir = StorageManager.getInstance().getRingsDir();
		dir.mkdirs();
		for (String name : new String[] {"甲", "乙"}) {
			Ring ring = new Ring();
			ring.setSavedPath(new File(dir, name + ".ring").getPath());
			new File(ring.getSavedPath()).createNewFile();
			RingsUtil.getUri(main, ring, null);
		}
		ListView list = open(main.findViewById(R.id.main_ib_right)).findViewById(R.id.rings_listview);
		names(list, 2);
		AppHost.passTime(10);
		row(list, 0).performClick();
		// Deletes the first of the two after playing it, which leaves one row.
		row(list, 0).findViewById(R.id.down_ring).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		names(list, 1);
		AppHost.passTime(10);

		View row = row(list, 0);
		row.performClick();
		// After 1.5 seconds of host time, the remaining ring's progress bar must have moved past
		// 0.
		AppHost.passTime(1500);
		assertTrue(((ProgressBar) row.findViewById(R.id.playprogress)).getProgress() > 0);
	}

	@Test
	public void aboutShowsTheVersionAndReachesFeedback() {
		main = home();
		View local = open(main.findViewById(R.id.main_ib_right));
		// About is opened from the local page's right button, so going back returns to the local
		// page.
		View about = open(local.findViewById(R.id.main_ib_right));
		assertEquals("版本：1.0", text(about, R.id.about_version));
		about.findViewById(R.id.about_fback).performClick();
		// Feedback is checked through the log lines under the FeedbackAgent tag.
		assertTrue(ShadowLog.getLogsForTag("FeedbackAgent").toString().contains("startFeedbackActivity"));
		about.findViewById(R.id.main_ib_left).performClick();
		AppHost.passTime(10);
		assertEquals(local, top(main));
	}
}
