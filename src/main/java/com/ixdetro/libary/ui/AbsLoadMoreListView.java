/*
 * The list acts as its own scroll listener. onScrollStateChanged records whether a scroll is in
 * progress, and onScroll decides from the visible range whether the end has just been reached. Two
 * flags, loading and atEnd, keep a single reach of the end from asking more than once.
 */
package com.ixdetro.libary.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A list that asks for more rows when the user scrolls it to its end: it shows its footer and
 * calls onLoadMore once, and asks again only after onLoadMoreComplete and a new reach of the end.
 * Layout alone, as when rows arrive, asks for nothing.
 */
public abstract class AbsLoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private OnLoadMoreListener onLoadMoreListener;
	private final View footer;
	/**
	 * True from onLoadMore until onLoadMoreComplete. If onLoadMoreComplete is never called, no
	 * further load is ever requested.
	 */
	private boolean loading;
	/**
	 * Whether the end was visible at the last onScroll. A load fires only when this changes from
	 * false to true.
	 */
	private boolean atEnd;
	/**
	 * Starts idle, so onScroll calls caused by layout before any touch fire nothing.
	 */
	private int scrollState = SCROLL_STATE_IDLE;

	public AbsLoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		footer = createFooterView();
		footer.setVisibility(View.INVISIBLE);
		// Added as not selectable, so the footer cannot be clicked or selected like a row.
		addFooterView(footer, null, false);
		// A ListView has only one scroll listener, so setting another one from outside stops the
		// load-more behavior.
		setOnScrollListener(this);
	}

	/** the view shown at the end of the list while more rows load; it keeps its place when hidden */
	protected abstract View createFooterView();

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		this.onLoadMoreListener = onLoadMoreListener;
	}

	public void onLoadMoreComplete() {
		loading = false;
		footer.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// The footer counts as an item, so the end is reached when the footer row shows. With 20
		// rows plus the footer, first visible 15 and 6 visible, 15 + 6 = 21 ≥ 21.
		boolean end = visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
		if (end && !atEnd && !loading && scrollState != SCROLL_STATE_IDLE
				&& onLoadMoreListener != null) {
			loading = true;
			footer.setVisibility(View.VISIBLE);
			onLoadMoreListener.onLoadMore();
		}
		// Updated on every call, so after a load that brings no new rows the user must scroll away
		// from the end and back before another load is asked for.
		atEnd = end;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}
}
