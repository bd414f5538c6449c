/*
 * Exercises DownRingTask, SetRingTask and RingsUtil against the device AppHost sets up: mounted
 * external storage and the SQLite-backed MediaStoreProvider. Each test points a fresh Ring at the
 * same temp file in the storage manager's temp dir. DownRingTask.doInBackground is called directly
 * and its int result is checked. The rows helper reads the audio rows for a path back from the
 * provider, so a test can see what the tasks and RingsUtil wrote.
 */
package com.ixdetro.ring.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;

import com.ixdetro.ring.R;
import com.ixdetro.ring.host.AppHost;
import com.ixdetro.ring.manager.StorageManager;
import com.ixdetro.ring.model.Ring;
import com.ixdetro.ring.util.RingsUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** DownRingTask's result codes, SetRingTask on an existing copy, and RingsUtil's media rows. */
@RunWith(RobolectricTestRunner.class)
public class TasksTest {

	private Activity activity;
	private Ring ring;
	private File temp;

	@Before
	public void setUp() throws Exception {
		AppHost.setUp();
		activity = Robolectric.setupActivity(Activity.class);
		temp = new File(StorageManager.getInstance().getRingTempDir(), "铃.ring");
		ring = new Ring();
		ring.setName("铃");
		ring.setTempSavePath(temp.getPath());
	}

	private int down() {
		// Calling doInBackground directly bypasses the task's executor, so the result comes back
		// on the test thread.
		return new DownRingTask(activity, ring).doInBackground();
	}

	private static void write(File file) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		// Three bytes, so a saved length of 3 shows the content itself was copied.
		out.write(new byte[] {1, 2, 3});
		out.close();
	}

	/**
	 * Selects by the _data path and returns _id and is_alarm, which the tests read by index as 0
	 * and 1.
	 */
	private Cursor rows(String path) {
		return activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.IS_ALARM},
				MediaStore.Audio.Media.DATA + "=?", new String[] {path}, null);
	}

	@Test
	public void downloadCodes() throws Exception {
		assertEquals("no temp file", 261, down());
		// A file at the temp path plus "_temp" marks a download in progress; while it exists, the
		// task must report that rather than copy.
		File downloading = new File(temp.getPath() + "_temp");
		write(temp);
		write(downloading);
		assertEquals("still downloading", 292, down());
		downloading.delete();
		// With the marker gone, the task must copy into the rings dir under the same name, record
		// the saved path and add exactly one media row for it.
		assertEquals("copied", 262, down());
		File saved = new File(StorageManager.getInstance().getRingsDir(), "铃.ring");
		assertEquals(saved.getPath(), ring.getSavedPath());
		assertEquals(3, saved.length());
		assertEquals(1, rows(saved.getPath()).getCount());
		// A second run finds the saved copy and reports it instead of copying again.
		assertEquals("already there", 290, down());

		// The files still exist here, so getting the no-card code shows the storage check comes
		// before the file checks; the next test's setUp mounts storage again.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals("no SD card", 257, down());
	}

	@Test
	public void setRingTakesAnExistingCopyAsDone() throws Exception {
		write(temp);
		// The download gives the ring a saved path and a media row. onPostExecute then gets 290,
		// the already-there code, and must set the alarm just as after a fresh copy.
		down();
		new SetRingTask(activity, SetRingTask.SET.set_alarm, ring).onPostExecute(290);
		assertEquals(activity.getString(R.string.alarm_ring_succ), ShadowToast.getTextOfLatestToast());
		Cursor cursor = rows(ring.getSavedPath());
		cursor.moveToFirst();
		// An is_alarm of 1 and an ALARM_ALERT ending in this row's _id show the alarm points at
		// the media URI of that very row.
		assertEquals(1, cursor.getInt(1));
		assertTrue(Settings.System.getString(activity.getContentResolver(), Settings.System.ALARM_ALERT)
				.endsWith("/" + cursor.getLong(0)));
	}

	@Test
	public void getUriInsertsNewPathsAndUpdatesKnownOnes() throws Exception {
		// No file is written at this path, so getUri works on the media rows alone.
		ring.setSavedPath(temp.getPath());
		ring.setDuring(3000);
		// The first call, with null values, inserts a row. The second finds the row by path,
		// updates IS_ALARM and returns the same URI, which leaves one row.
		Uri first = RingsUtil.getUri(activity, ring, null);
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.IS_ALARM, true);
		Uri second = RingsUtil.getUri(activity, ring, values);
		assertEquals(first, second);
		Cursor cursor = rows(temp.getPath());
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		assertEquals(first.getLastPathSegment(), cursor.getString(0));
		assertEquals("updated", 1, cursor.getInt(1));
	}
}
