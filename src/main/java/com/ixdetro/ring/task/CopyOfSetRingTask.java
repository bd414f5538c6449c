/*
 * Copies a ring from its temporary save path into the rings folder in doInBackground, records the
 * copy as the ring's saved path and applies it as the call, message or alarm tone chosen by SET.
 * onPostExecute then shows a failure toast for a false or null result and otherwise a success
 * toast naming the tone type. It skips both toasts when the activity is finishing.
 */
package com.ixdetro.ring.task;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixdetro.libary.task.AsyncTaskNew;
import com.ixdetro.libary.util.FileUtils;
import com.ixdetro.ring.R;
import com.ixdetro.ring.manager.StorageManager;
import com.ixdetro.ring.model.Ring;
import com.ixdetro.ring.util.RingsUtil;

import java.io.File;

/**
 * 复制并设置铃声异步
 */
public class CopyOfSetRingTask extends AsyncTaskNew<String, Void, Boolean> {

	/**
	 * 设置类型
	 */
	public enum SET {
		set_calling,
		set_alarm,
		set_msg
	}

	private Activity activity;
	private SET set;
	private Ring ring;

	public CopyOfSetRingTask(Activity activity, SET set, Ring ring)
	{
		this.activity = activity;
		this.set = set;
		this.ring = ring;
	}

	@Override
	protected Boolean doInBackground(String... params)
	{

		try {
			// An empty temp path fails at once, before any folder lookup.
			String filePath = ring.getTempSavePath();

			if (TextUtils.isEmpty(filePath)){
				return false;
			}

			File srcFile = new File(filePath);
			File RingDir = StorageManager.getInstance().getRingsDir();

			if (RingDir == null || srcFile == null || !srcFile.exists()){
				return false;
			}

			File destFile = new File(String.format("%s%s%s", RingDir.getAbsolutePath(), File.separator, srcFile.getName()));


			// A file of the same name already in the rings folder is reused without copying.
			if (!destFile.exists()) {
				FileUtils.copyFile(srcFile, destFile);
			}

			// Updated before the switch so the ring given to RingsUtil carries the copied
			// location.
			ring.setSavedPath(destFile.getAbsolutePath());

			switch (set) {
			case set_calling:
				RingsUtil.setCalling(activity, ring);

				break;
			case set_msg:
				RingsUtil.setNotification(activity, ring);

				break;
			case set_alarm:
				RingsUtil.setAlarm(activity, ring);

				break;
			}

			return true;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		if (result == null || result.equals(false)) {
			if (!activity.isFinishing()) {
				Toast.makeText(activity, R.string.set_ring_fail, Toast.LENGTH_SHORT).show();
			}
		} else {
			if (!activity.isFinishing()) {
				
				switch (set) {
					case set_calling:
						Toast.makeText(activity, "设置来电铃声成功", Toast.LENGTH_SHORT).show();
						break;
					case set_msg:
						Toast.makeText(activity, "设置短信铃声成功", Toast.LENGTH_SHORT).show();
	
						break;
					case set_alarm:
						Toast.makeText(activity, "设置闹钟铃声成功", Toast.LENGTH_SHORT).show();
						break;
				}
				
			}

		}

		super.onPostExecute(result);
	}
}
