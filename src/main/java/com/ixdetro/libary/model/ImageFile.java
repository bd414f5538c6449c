/*
 * Plain holder that ImageFetcher reads. The cache file is fixed at construction, and the other
 * fields are set afterwards.
 */
package com.ixdetro.libary.model;

import android.graphics.Bitmap;

import java.io.File;

/** An image to show: where it is cached, where it is downloaded from and the size to keep. */
public class ImageFile {

	private final File file;
	/**
	 * Stays 0 until setImageWH is called. ImageFetcher scales only when both width and height are
	 * above 0, so the default keeps the downloaded size.
	 */
	private int width;
	private int height;
	/**
	 * ImageFetcher writes the cache file in this format at quality 100.
	 */
	private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
	/**
	 * Null until set. It must be set before fetching an image whose cache file is missing, because
	 * the download opens this url.
	 */
	private String downUrl;

	public ImageFile(String dir, String name) {
		this.file = new File(dir, name);
	}

	public void setImageWH(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setCompressFormat(Bitmap.CompressFormat compressFormat) {
		this.compressFormat = compressFormat;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}

	public File getFile() {
		return file;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public Bitmap.CompressFormat getCompressFormat() {
		return compressFormat;
	}

	public String getDownUrl() {
		return downUrl;
	}
}
