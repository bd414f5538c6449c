/*
 * Plain ImageView subclass with the two constructors needed for use from code and from XML
 * layouts. It adds no behavior.
 */
package com.ixdetro.libary.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The image view that ImageFetcher fills. */
public class RecyclingImageView extends ImageView {

	public RecyclingImageView(Context context) {
		super(context);
	}

	public RecyclingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
