/*
 * Gives the shared load-more list its footer, inflated from load_more_footer each time the base
 * class asks for one.
 */
package com.ixdetro.ring.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.ixdetro.libary.ui.AbsLoadMoreListView;
import com.ixdetro.ring.R;

public class LoadMoreListView extends AbsLoadMoreListView {

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View createFooterView() {
		// With a null root, the layout params declared on the layout's own root are not applied.
		return LayoutInflater.from(getContext()).inflate(R.layout.load_more_footer, null);
	}
}
