/*
 * Stand-in for the parts of the Android host that Robolectric leaves to its user: the ring and
 * statistics servers (RingServer, reached through the JVM's HTTP proxy setting, so the code's own
 * addresses reach it), mounted external storage, the media provider (MediaStoreProvider), media
 * info for MediaPlayer, a user granting what the splash asks for, and the passing of time on the
 * main thread.
 */
package com.ixdetro.ring.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.app.tk.SplashActivity;
import com.ixdetro.ring.activity.MainActivity;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public final class AppHost {

	/** length the media player gives every ring */
	public static final int RING_DURATION_MS = 2000;

	private static RingServer server;

	private AppHost() {
	}

	/** Starts the server once and readies the device; call before each run. */
	public static RingServer setUp() throws IOException {
		if (server == null) {
			server = new RingServer(0);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
				// Every data source reports 2000 ms and a preparation delay of 0 in this stub,
				// whatever the file, unlike a device's MediaPlayer, which takes the duration from
				// the media itself.
				return new ShadowMediaPlayer.MediaInfo(RING_DURATION_MS, 0);
			}
		});
		return server;
	}

	/** Starts the app at its launcher, answers the permission request and waits for MainActivity. */
	public static ActivityController<MainActivity> launch() {
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
		if (request != null) {
			// Grants every requested permission, as a user who always accepts; on a device the
			// user may refuse.
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
			int[] results = new int[request.requestedPermissions.length];
			Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
			shadowOf(splash).clearNextStartedActivities();
			splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
		}
		Intent next = null;
		for (int i = 0; i < 10 && next == null; i++) {
			passTime(1000);
			next = shadowOf(splash).getNextStartedActivity();
		}
		if (next == null) {
			throw new AssertionError("the splash did not open the main screen");
		}
		return Robolectric.buildActivity(MainActivity.class, next).setup();
	}

	/** Lets time pass on the main thread. */
	public static void passTime(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main thread until the condition holds, for at most ten seconds. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
