/*
 * Checks each entry of PERMISSIONS against the activity and requests only the ones not yet
 * granted, in a single request tagged with REQUEST_CODE. Below API level M it asks for nothing,
 * because those platforms grant such permissions at install time.
 */
package com.app.tk;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the dangerous permissions the app needs and does not hold yet. The answer goes to the
 * activity's onRequestPermissionsResult.
 */
public class PermissionHelper {

	/**
	 * The activity gets this code back with the answer, so it can tell this request from any
	 * others it makes.
	 */
	private static final int REQUEST_CODE = 1024;
	private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

	private final Activity activity;

	public PermissionHelper(Activity activity) {
		this.activity = activity;
	}

	/** true when it asked, false when everything is granted already */
	public boolean requestPermissionsIfNeeded() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return false;
		}
		// Only missing permissions are collected, so a permission granted earlier is never asked
		// for again. With one entry in PERMISSIONS, this list holds zero or one item.
		List<String> missing = new ArrayList<String>();
		for (String permission : PERMISSIONS) {
			if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		if (missing.isEmpty()) {
			return false;
		}
		// The call returns at once and the user's answer arrives later, so a true result only
		// means the dialog was started.
		activity.requestPermissions(missing.toArray(new String[missing.size()]), REQUEST_CODE);
		return true;
	}
}
