/*
 * Builds the list of local rings by querying MediaStore's external audio table, newest first, and
 * keeping only rows whose file lies under the ring or download folder and still exists on disk.
 * deliverResult caches the list in ringsDetail, so a later start hands back the cached list
 * instead of querying again. Stopping cancels a running load, and reset drops the cache so the
 * next start queries afresh.
 */
package com.ixdetro.ring.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.ixdetro.libary.util.DataBaseUtils;
import com.ixdetro.ring.manager.StorageManager;
import com.ixdetro.ring.model.Ring;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalRingsLoader extends AsyncTaskLoader<List<Ring>> {

	public static final int ID = 987654322;
	/**
	 * Last delivered list; null means nothing is cached yet, which makes onStartLoading force a
	 * new load.
	 */
	private List<Ring> ringsDetail;

	public LocalRingsLoader(Context context) {
		super(context);
	}

	@Override
	public List<Ring> loadInBackground() {
		ArrayList<Ring> result = new ArrayList<Ring>();
		// 获取扫描目标
		File downRingDir = StorageManager.getInstance().getDownDir();
		File ringsDir = StorageManager.getInstance().getRingsDir();

		String rootPath = (downRingDir != null && downRingDir.exists()) ? downRingDir.getAbsolutePath() : null;
		String ringPath = (ringsDir != null && ringsDir.exists()) ? ringsDir.getAbsolutePath() : null;
		if (!TextUtils.isEmpty(ringPath) || !TextUtils.isEmpty(rootPath)) {
			// The trailing separator keeps a sibling folder from matching: with a ring folder of
			// /a/rings, the path /a/rings2/x.mp3 does not start with /a/rings/ and is skipped.
			rootPath = String.format("%s%s", rootPath, File.separator);
			ringPath = String.format("%s%s", ringPath, File.separator);

			ContentResolver cr = getContext().getContentResolver();
			String[] projection = new String[] {
				MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.DURATION,
				MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media.SIZE,
			};
			Cursor cursor = null;
			try {
				// Sorting on date_added descending makes the returned list run from newest to
				// oldest.
				cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, "date_added desc");
				while (cursor != null && cursor.moveToNext()) {
					String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
					if (!TextUtils.isEmpty(path) && (path.startsWith(ringPath) || path.startsWith(rootPath))) {
						File file = new File(path);
						// Skips rows whose file has been deleted but which the audio table still
						// lists.
						if (file != null && file.exists()) {
							Ring ring = new Ring();
							ring.setName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
							ring.setDuring(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)));
							ring.setSavedPath(path);
							ring.setSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE)));
							result.add(ring);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DataBaseUtils.closeCursor(cursor);
			}
		}
		return result;
	}

	@Override
	public void onCanceled(List<Ring> data) {
		super.onCanceled(data);
	}

	@Override
	public void deliverResult(List<Ring> data) {
		// Caches even when not started, so a result that arrives while stopped is handed over on
		// the next start.
		this.ringsDetail = data;
		if (isStarted())
			super.deliverResult(data);
	}

	@Override
	protected void onStartLoading() {
		if (ringsDetail != null)
			deliverResult(ringsDetail);
		else
			forceLoad();
		super.onStartLoading();
	}

	@Override
	protected void onStopLoading() {
		// Attempt to cancel the current load task if possible.
		cancelLoad();
		super.onStopLoading();
	}

	@Override
	protected void onReset() {
		super.onReset();
		// Ensure the loader is stopped
		onStopLoading();
		ringsDetail = null;
	}
}
