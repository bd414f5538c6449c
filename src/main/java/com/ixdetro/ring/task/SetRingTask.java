/*
 * Reuses DownRingTask's copy step and status codes, then in its own onPostExecute applies the ring
 * as the call, message or alarm tone when the file already existed (290) or was just copied (262).
 * It does not call the parent's onPostExecute, so only its own toasts appear. Nothing happens once
 * the activity is finishing.
 */
package com.ixdetro.ring.task;

import android.app.Activity;
import android.widget.Toast;

import com.ixdetro.ring.R;
import com.ixdetro.ring.model.Ring;
import com.ixdetro.ring.util.RingsUtil;

/**
 * 下载并设置铃声异步
 */
public class SetRingTask extends DownRingTask {

	/**
	 * 设置类型
	 */
	public enum SET {
		set_calling,
		set_alarm,
		set_msg
	}

	/**
	 * Held again because the parent's fields are private; they refer to the same activity and
	 * ring, so the saved path set in the parent's doInBackground is visible here.
	 */
	private Activity activity;
	private SET set;
	private Ring ring;

	public SetRingTask(Activity activity, SET set, Ring ring) {

        super(activity ,ring);

		this.activity = activity;
		this.set = set;
		this.ring = ring;
	}

	@Override
	protected void onPostExecute(Integer result) {

        if (activity.isFinishing() || result == null) return;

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
            // Both codes mean the file is in the download folder, so either one applies the tone.
            case 262:

                switch (set) {
                    case set_calling:
                            RingsUtil.setCalling(activity, ring);
                            Toast.makeText(activity, R.string.calling_ring_succ, Toast.LENGTH_SHORT).show();
                        break;
                    case set_msg:
                            RingsUtil.setNotification(activity, ring);
                            Toast.makeText(activity, R.string.msg_ring_succ, Toast.LENGTH_SHORT).show();
                        break;
                    case set_alarm:
                            RingsUtil.setAlarm(activity, ring);
                            Toast.makeText(activity, R.string.alarm_ring_succ, Toast.LENGTH_SHORT).show();
                        break;
                    }
                break;
        }
    }
}
