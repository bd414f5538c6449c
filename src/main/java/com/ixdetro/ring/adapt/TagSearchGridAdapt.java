/*
 * ArrayAdapter over tag strings that builds centered, padded TextViews colored with
 * R.color.simple_red in code, and reuses them through convertView.
 */
package com.ixdetro.ring.adapt;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixdetro.libary.util.Uiutils;
import com.ixdetro.ring.R;

import java.util.List;

/**
 * Hot search tags, one TextView per cell. The views are built here, so the resource id is unused.
 */
public class TagSearchGridAdapt extends ArrayAdapter<String> {

	public TagSearchGridAdapt(Context context, int resource, List<String> objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds because every view this adapter creates is a TextView, and convertView
		// comes back from the same adapter.
		TextView textView = (TextView) convertView;
		if (textView == null) {
			textView = new TextView(getContext());
			textView.setGravity(Gravity.CENTER);
			// Styling is applied only to new views. Recycled views keep it, so only the text
			// changes from one position to the next.
			int padding = Uiutils.dip2px(getContext(), 10);
			textView.setPadding(padding, padding, padding, padding);
			textView.setTextColor(getContext().getResources().getColor(R.color.simple_red));
		}
		textView.setText(getItem(position));
		return textView;
	}
}
