/*
 * A grid cell view that inflates fg_category_grid_item into itself and exposes its cover image and
 * title label for a caller to fill.
 */
package com.ixdetro.ring.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.libary.ui.RecyclingImageView;
import com.ixdetro.ring.R;

public class CategoryCoverItem extends LinearLayout{

	private RecyclingImageView cover;
	private TextView title;
	

	public CategoryCoverItem(Context context) {
		this(context, null);
	}


	public CategoryCoverItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root attaches the layout's views as children, which lets the
		// findViewById calls below find them.
		inflater.inflate(R.layout.fg_category_grid_item, this);
		cover = (RecyclingImageView) this.findViewById(R.id.category_img);
		title = (TextView) this.findViewById(R.id.category_title);
	}


	/**
	 * sid is a string resource id, passed to TextView.setText(int).
	 */
	public void setTitle(int sid) {
		title.setText(sid);
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	
	public TextView getTitle() {
		return title;
	}
	
	/**
	 * Replaces only the held reference: the inflated label stays in the layout, and later
	 * setTitle(int) or setTitle(String) calls write to the new view.
	 */
	public void setTitle(TextView title) {
		this.title = title;
	}

	public RecyclingImageView getCover() {
		return cover;
	}
	
}
