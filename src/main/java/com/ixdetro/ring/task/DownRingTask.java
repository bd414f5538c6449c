/*
 * Copies a ring from its temporary save path into the download folder and returns an integer
 * status that onPostExecute turns into a toast. The status is 257 with no SD card, 290 when the
 * destination already exists, 292 while a download marker file is present, 262 after a copy and
 * 261 for every other failure. The ring's saved path is set to the destination before these
 * checks, which SetRingTask relies on.
 */
package com.ixdetro.ring.task;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixdetro.libary.task.AsyncTaskNew;
import com.ixdetro.libary.util.FileUtils;
import com.ixdetro.libary.util.StorageUtils;
import com.ixdetro.ring.R;
import com.ixdetro.ring.manager.StorageManager;
import com.ixdetro.ring.model.Ring;
import com.ixdetro.ring.util.RingsUtil;

import java.io.File;

/**
 * 下载铃声异步
 */
public class DownRingTask extends AsyncTaskNew<String, Void, Integer> {


	private Activity activity;
	private Ring ring;
	
	public DownRingTask(Activity activity, Ring ring)
	{
		this.activity = activity;
		this.ring = ring;
	}

	@Override
	protected Integer doInBackground(String... params)
	{
		try {
			String tempFilePath = ring.getTempSavePath();

			if (!StorageUtils.hasSD()){
				return 257;
			}

			File downDir = StorageManager.getInstance().getDownDir();
			// A null temp path, or a null download folder on the next line, throws here, and the
			// catch turns it into 261.
			File srcFile = new File(tempFilePath);
			File destFile = new File(String.format("%s%s%s", downDir.getAbsolutePath(), File.separator, srcFile.getName()));
			
			ring.setSavedPath(destFile.getAbsolutePath());

			// An existing destination wins over the temp-path checks, so a repeat request reports
			// 290 without looking at the source.
			if (destFile.exists()) {
				return 290;
			} else if (TextUtils.isEmpty(tempFilePath)){
				return 261;
			} else {
				if (downDir == null || srcFile == null) {
					return 261;
				}
			}

            // The marker is the source path plus _temp, for example a.mp3_temp next to a.mp3.
            File downloadingFile = new File(String.format("%s%s", srcFile.getPath(), "_temp"));

            // 临时文件存在表示仍在下载中
            if (downloadingFile.exists()){
                return 292;
            }

			if (!srcFile.exists()) {
				return 261;
			}

			FileUtils.copyFile(srcFile, destFile);

			RingsUtil.getUri(activity, ring, null);

			return 262;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return 261;
	}

	@Override
	protected void onPostExecute(Integer result)
	{
			if (!activity.isFinishing()) {

				if (result == null) return;

				switch (result) {
                    case 257:
                        Toast.makeText(activity, R.string.not_found_sdcard, Toast.LENGTH_SHORT).show();
                        break;

					case 261:
						Toast.makeText(activity, R.string.down_fail, Toast.LENGTH_SHORT).show();
						break;

					case 292:
						Toast.makeText(activity, R.string.file_downing, Toast.LENGTH_SHORT).show();
						break;

					case 290:
						Toast.makeText(activity, R.string.file_exist, Toast.LENGTH_SHORT).show();
						break;

					case 262:
						Toast.makeText(activity, R.string.down_succ, Toast.LENGTH_SHORT).show();
						break;
				}
			}

		super.onPostExecute(result);
	}
}
