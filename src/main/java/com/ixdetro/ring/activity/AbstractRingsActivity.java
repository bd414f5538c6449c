/*
 * Base activity for the ring screens: onCreate caches the RingApplication, onResume and onPause
 * bracket Umeng page and session tracking, and each playback method forwards to the player held by
 * that application. getApp and the player helpers dereference null until onCreate has run.
 */
package com.ixdetro.ring.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixdetro.libary.activity.AbstractFragmentActivity;
import com.ixdetro.ring.RingApplication;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public abstract class AbstractRingsActivity extends AbstractFragmentActivity  {

	protected RingApplication app;
	/** 标题栏左侧按钮 */
	protected ImageButton mainLeft;
	/** 标题栏右侧按钮 */
	protected ImageButton mainRight;
	/** 标题栏标题 */
	protected TextView mainTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (RingApplication) getApplication();
		// Automatic activity duration tracking is turned off so that the manual
		// onPageStart/onPageEnd calls below report each page under its class name.
		MobclickAgent.openActivityDurationTrack(false);
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(getClass().getName()); // （页面统计所需）
		MobclickAgent.onPause(context);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onPageStart(getClass().getName()); // （页面统计所需）
		MobclickAgent.onResume(context);
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// The player belongs to the application rather than this activity, so it is stopped here
		// before the activity goes away.
		getApp().stopPlayer();
		super.onDestroy();
	}
	
	public RingApplication getApp() {
		return app;
	}
	
	public boolean play(final File file) {
		return getApp().play(file);
	}

	public boolean play(final String path) {
		boolean result = false;
		try {
			result = getApp().play(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public MediaPlayer getPlayer() {
		return getApp().getPlayer();
	}

	public void stopPlayer() {
		getApp().stopPlayer();
	}
	
	public void pausePlayer() {
		getApp().pausePlayer();
	}

	public void unPausePlayer() {
		getApp().unPausePlayer();
	}
	
	public MediaPlayer getPlayingPlayer() {
		return getApp().getCurrentPlayer();
	}

	protected abstract String getID();
}
