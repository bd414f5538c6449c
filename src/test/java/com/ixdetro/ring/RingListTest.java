/*
 * Exercises the hot list's ring rows: paging through the feed, downloading then playing, pausing,
 * resuming and switching rows, and dropping an unfinished download. It also covers a failed
 * download, streaming without external storage, saving into the MediaStore and setting the default
 * ringtone. playFirstHotRing launches home, plays the first hot row and waits until the player
 * runs, and waitForToast waits for a string resource to be the latest toast.
 */
package com.ixdetro.ring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.ixdetro.ring.activity.MainActivity;
import com.ixdetro.ring.analysis.AnalysisEventManager;
import com.ixdetro.ring.host.AppHost;
import com.ixdetro.ring.manager.StorageManager;
import com.ixdetro.ring.model.Ring;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The ring lists, playing, downloading and setting a ring. */
public class RingListTest extends AppTestBase {

	private MainActivity main;
	private ListView hot;

	private View playFirstHotRing() {
		main = home();
		hot = page(main, 1);
		// Row 0 is the first ring under the header, which is adapter position 1.
		View row = row(hot, 0);
		row.performClick();
		AppHost.waitFor("the ring to play", () -> main.getPlayingPlayer() != null && main.getPlayingPlayer().isPlaying());
		return row;
	}

	private void waitForToast(int text) {
		final String expected = main.getString(text);
		AppHost.waitFor(expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void listsShowTheHomePageAndTheNextPageOnce() {
		main = home();
		hot = page(main, 1);
		// Size and duration of the first ring, as the row formats them.
		assertEquals("7.9K  |  1秒", text(row(hot, 0), R.id.desc));
		// Dragging up past the end shows the last position, the footer, which must fetch the next
		// page exactly once: eight names, none repeated.
		drag(hot, -1200);
		assertEquals(hot.getCount() - 1, hot.getLastVisiblePosition());
		List<String> names = new ArrayList<String>();
		for (int i = hot.getHeaderViewsCount(); i < hot.getCount() - hot.getFooterViewsCount(); i++) {
			names.add(((Ring) hot.getAdapter().getItem(i)).getName());
		}
		assertEquals(Arrays.asList("滴答", "老电话", "钢琴小品", "春天的风", "Funny Duck", "Morning Bell",
				"流星雨", "夏日海浪"), names);
	}

	@Test
	public void aRowDownloadsPlaysPausesResumesAndGivesWayToAnother() {
		View first = playFirstHotRing();
		File temp = StorageManager.getInstance().getRingTempDir();
		// The played ring is downloaded into the temp directory under its name plus .ring, and
		// nothing else is there.
		assertEquals(Arrays.asList("滴答.ring"), Arrays.asList(temp.list()));
		assertTrue(first.findViewById(R.id.set_lay).isShown());
		ProgressBar progress = first.findViewById(R.id.playprogress);
		// 600 ms of playback let the progress bar show a value above 0.
		AppHost.passTime(600);
		assertTrue(progress.isShown() && progress.getProgress() > 0);

		first.findViewById(R.id.play).performClick();
		assertFalse(main.getPlayingPlayer().isPlaying());
		// Paused shows play_button_white, so the next click resumes rather than restarts.
		assertEquals(R.drawable.play_button_white, icon(first));
		first.findViewById(R.id.play).performClick();
		assertTrue(main.getPlayingPlayer().isPlaying());
		assertEquals(R.drawable.pause_button, icon(first));

		final View second = row(hot, 1);
		second.performClick();
		AppHost.waitFor("the second ring", () -> icon(second) == R.drawable.pause_button);
		// Playing another row resets the first row to play_button and collapses its set_lay.
		assertEquals(R.drawable.play_button, icon(first));
		assertFalse(first.findViewById(R.id.set_lay).isShown());

		// When the ring plays to its end, the icon returns to play_button_white.
		AppHost.passTime(AppHost.RING_DURATION_MS);
		assertEquals(R.drawable.play_button_white, icon(second));
	}

	@Test
	public void anotherRowDropsTheUnfinishedDownload() throws Exception {
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		slow.createContext("/", exchange -> {
			// Announces 400000 bytes and sends them in 100 chunks of 4000 with 20 ms pauses, about
			// two seconds, long enough for a second click; the write fails once the app hangs up,
			// which the catch absorbs.
			exchange.sendResponseHeaders(200, 400000);
			try (OutputStream out = exchange.getResponseBody()) {
				for (int i = 0; i < 100; i++) {
					out.write(new byte[4000]);
					out.flush();
					Thread.sleep(20);
				}
			} catch (Exception e) {
				// the app hung up
			}
		});
		slow.start();
		try {
			main = home();
			// Adapter position 1, changed next, is row 0, so the first row's ring now downloads
			// slowly.
			hot = page(main, 1);
			((Ring) hot.getAdapter().getItem(1)).setDurl("http://127.0.0.1:" + slow.getAddress().getPort() + "/");
			View first = row(hot, 0);
			first.performClick();
			final File temp = StorageManager.getInstance().getRingTempDir();
			AppHost.waitFor("the download", () -> new File(temp, "滴答.ring_temp").exists());
			final View second = row(hot, 1);
			second.performClick();
			AppHost.waitFor("the second ring", () -> icon(second) == R.drawable.pause_button);
			// Starting the second ring must delete the first one's _temp file; afterwards, the
			// temp directory holds only the second ring.
			AppHost.waitFor("the drop", () -> !new File(temp, "滴答.ring_temp").exists());
			AppHost.passTime(100);
			assertEquals(Arrays.asList("老电话.ring"), Arrays.asList(temp.list()));
			assertEquals(R.drawable.play_button, icon(first));
		} finally {
			slow.stop(0);
		}
	}

	@Test
	public void aFailedDownloadShowsTheFailureAndLeavesNoFile() {
		main = home();
		// Adapter position 1 is row 0's ring; pointing it at a missing file on the stub host makes
		// its download fail.
		hot = page(main, 1);
		((Ring) hot.getAdapter().getItem(1)).setDurl(HOST + "/audio/missing.wav");
		row(hot, 0).performClick();
		waitForToast(R.string.play_ring_fail);
		assertEquals(0, StorageManager.getInstance().getRingTempDir().list().length);
	}

	@Test
	public void withoutSdTheRingIsStreamed() {
		main = home();
		hot = page(main, 1);
		// With no external storage, the player is given durl itself as its data source instead of
		// a downloaded file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		row(hot, 0).performClick();
		assertTrue(main.getPlayingPlayer().isPlaying());
		assertEquals(DataSource.toDataSource(((Ring) hot.getAdapter().getItem(1)).getDurl()),
				shadowOf(main.getPlayingPlayer()).getDataSource());
	}

	@Test
	public void downloadCopiesTheRingIntoTheMediaStore() {
		View row = playFirstHotRing();
		// down_ring copies the played ring into the rings directory and adds it to the MediaStore
		// with the ring's name as its title.
		row.findViewById(R.id.down_ring).performClick();
		waitForToast(R.string.down_succ);
		File saved = new File(StorageManager.getInstance().getRingsDir(), "滴答.ring");
		assertTrue(saved.exists());
		Cursor cursor = main.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] {MediaStore.Audio.Media.TITLE}, MediaStore.Audio.Media.DATA + "=?",
				new String[] {saved.getPath()}, null);
		assertTrue(cursor.moveToFirst());
		assertEquals("滴答", cursor.getString(0));

		// A second tap finds the file already saved and reports file_exist.
		row.findViewById(R.id.down_ring).performClick();
		waitForToast(R.string.file_exist);
	}

	@Test
	public void setAsCallingRingMakesItTheDefaultRingtone() {
		View row = playFirstHotRing();
		// set_calling stores the MediaStore entry's content URI, ending in its _ID, as the
		// RINGTONE setting, logs a set_to event and closes the dialog.
		row.findViewById(R.id.set_ring).performClick();
		AppHost.passTime(10);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.set_calling).performClick();
		waitForToast(R.string.calling_ring_succ);
		String saved = new File(StorageManager.getInstance().getRingsDir(), "滴答.ring").getPath();
		Cursor cursor = main.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] {MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + "=?",
				new String[] {saved}, null);
		assertTrue(cursor.moveToFirst());
		assertTrue(Settings.System.getString(main.getContentResolver(), Settings.System.RINGTONE)
				.endsWith("/audio/media/" + cursor.getLong(0)));
		assertTrue(AnalysisEventManager.getString().contains("\"event\":\"set_to\""));
		assertFalse(dialog.isShowing());
	}
}
