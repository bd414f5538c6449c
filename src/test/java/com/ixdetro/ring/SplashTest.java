/*
 * Drives SplashActivity through Robolectric on two paths: a refused storage permission followed by
 * the full countdown, and a granted permission followed by a tap on the skip view. Both end by
 * expecting MainActivity as the next started activity. Time moves only through AppHost.passTime,
 * which advances the main looper clock, so the countdown runs without real waiting.
 */
package com.ixdetro.ring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.tk.SplashActivity;
import com.ixdetro.ring.activity.MainActivity;
import com.ixdetro.ring.host.AppHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** The splash asks for permissions, shows the ad with its countdown, then opens the main screen. */
public class SplashTest extends AppTestBase {

	@Test
	public void asksThenCountsDownAndOpensMain() {
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
		ViewGroup ad = splash.findViewById(2);
		assertEquals("no ad before the answer", 0, ad.getChildCount());
		// Drops whatever the splash started during setup, so the later getNextStartedActivity
		// calls see only what follows the permission answer.
		shadowOf(splash).clearNextStartedActivities();

		// -1 is PackageManager.PERMISSION_DENIED, so the ad and the countdown are expected to
		// start even when the user refuses.
		splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {-1});
		TextView skip = splash.findViewById(3);
		assertEquals(1, ad.getChildCount());
		assertEquals(View.GONE, splash.findViewById(4).getVisibility());
		// The skip label ends in the seconds left: 3 at first, 2 after 1000 ms of looper time, and
		// the later 2000 ms uses up the rest.
		assertEquals("点击跳过3", skip.getText().toString());
		AppHost.passTime(1000);
		assertEquals("点击跳过2", skip.getText().toString());

		// A whole back press, down then up, is sent; the splash must neither finish nor start
		// anything, so only the countdown or skip leads on.
		splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse("back is swallowed", splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());

		// 1000 ms earlier plus 2000 ms here makes the three seconds, after which MainActivity must
		// be started and the splash finishing.
		AppHost.passTime(2000);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void skipClosesTheAdAtOnce() {
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		// The grant is made on the shadow application, and the callback below carries empty
		// arrays, so no grant result in it can be what moves the splash on.
		shadowOf(splash.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		splash.onRequestPermissionsResult(1024, new String[0], new int[0]);
		// Clicking the skip view with no time passed is expected to start MainActivity at once.
		splash.findViewById(3).performClick();
		assertEquals(MainActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}
}
