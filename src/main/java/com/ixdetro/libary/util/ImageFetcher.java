/*
 * loadImage shows the loading resource at once. Then, on a worker thread, it downloads the image
 * if its cache file is missing, decodes the cache file, and posts the bitmap to the view on the
 * main thread. download decodes the stream, scales it to the ImageFile's size when one is set, and
 * writes it to the cache file, so later loads skip the network.
 */
package com.ixdetro.libary.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.ixdetro.libary.model.ImageFile;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows images from their cache file, downloading, scaling and caching them first when the file is
 * missing. The loading image stays while that runs, and stays if it fails.
 */
public class ImageFetcher {

	/**
	 * Static, so all fetchers share two threads and at most two images load at the same time.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(2);
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * 0 means no loading image, so the view keeps whatever it shows until the bitmap arrives.
	 */
	private int loadingImage;

	public void setLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void loadImage(final ImageFile imageFile, final ImageView imageView) {
		if (loadingImage != 0) {
			imageView.setImageResource(loadingImage);
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					if (!imageFile.getFile().exists()) {
						download(imageFile);
					}
					// The image is read back from the file even right after a download, so the
					// view always shows the scaled, cached version.
					final Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getFile().getPath());
					if (bitmap != null) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								// The view is set whenever this decode finishes. A view reused for
								// another image ends up showing the image of whichever request
								// finishes last.
								imageView.setImageBitmap(bitmap);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void download(ImageFile imageFile) throws Exception {
		InputStream in = new URL(imageFile.getDownUrl()).openStream();
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
		if (bitmap == null) {
			// An undecodable download writes no file, so the decode that follows finds nothing,
			// the loading image stays, and the next load tries the network again.
			return;
		}
		if (imageFile.getWidth() > 0 && imageFile.getHeight() > 0) {
			// Scales to exactly the given width and height, so the aspect ratio changes when they
			// do not match the source.
			bitmap = Bitmap.createScaledBitmap(bitmap, imageFile.getWidth(), imageFile.getHeight(),
					true);
		}
		// The cache file's directory must already exist. Otherwise FileOutputStream throws, and
		// loadImage only logs the error.
		OutputStream out = new FileOutputStream(imageFile.getFile());
		try {
			bitmap.compress(imageFile.getCompressFormat(), 100, out);
		} finally {
			out.close();
		}
	}
}
