/*
 * Decodes a drawable resource into a full-size Bitmap. BitmapFactory returns null when the
 * resource cannot be decoded.
 */
package com.ixdetro.libary.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {

	public static Bitmap getBitmapByResid(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}
}
