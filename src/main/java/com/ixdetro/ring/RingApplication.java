/*
 * Keeps one app-wide MediaPlayer, created lazily on the music stream, and wraps playback on it.
 * play resets it, loads a path or URL, prepares synchronously and starts it. Stop, pause and
 * resume act only once the player exists and log any failure instead of throwing.
 */
package com.ixdetro.ring;

import android.app.Application;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.ixdetro.libary.util.LibaryBuildConfig;
import com.ixdetro.ring.util.RingsUtil;

import java.io.File;
import java.io.IOException;

public class RingApplication extends Application {

	private MediaPlayer mPlayer;

	@Override
	public void onCreate() {
		LibaryBuildConfig.setDebug(BuildConfig.DEBUG);
		super.onCreate();
	}

	public MediaPlayer getPlayer() {
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		}
		return mPlayer;
	}
	
	/**
	 * Unlike getPlayer, this returns null until a player has been created.
	 */
	public MediaPlayer getCurrentPlayer() {
		return mPlayer;
	}

	public void stopPlayer() {
		try {
			if (mPlayer != null) {
				if (mPlayer.isPlaying()) {
					mPlayer.stop();
				}
				mPlayer.reset();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void pausePlayer() {
		try {
			if (mPlayer != null && mPlayer.isPlaying()) {
				mPlayer.pause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void unPausePlayer() {
		try {
			if (mPlayer != null) {
				mPlayer.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean play(File pf) {
		try {
			// An IOException deletes the file, other failures are only logged, and both return
			// false.
			play(pf.getAbsolutePath());
			return true;
		} catch (IOException e1) {
			// an unreadable ring file is removed
			RingsUtil.deleteRing(getBaseContext(), pf);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean play(String url) throws Exception {
		MediaPlayer player = getPlayer();
		// Reset returns the player to idle, the only state that accepts setDataSource.
		player.reset();
		player.setDataSource(url);
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// Prepare blocks the caller until the source is ready.
		player.prepare();
		player.start();
		return true;
	}
}
