/*
 * Base for activities that host pages. onCreate creates the http client and the image fetcher
 * before it calls the four abstract init hooks, so subclasses can already use both inside those
 * hooks. Pages are stacked into the view that fragmentRoot() names through addFragmentAddStack and
 * popped with removeFragment. Pages reach the shared client and fetcher through the getters.
 */
package com.ixdetro.libary.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.ixdetro.libary.http.AsyncHttpClient;
import com.ixdetro.libary.util.ImageFetcher;

/**
 * Base activity: sets up the context, the http client and the image fetcher, then builds the
 * screen through initUI, initHeadView, initListener and initData, in that order.
 */
public abstract class AbstractFragmentActivity extends FragmentActivity {

	/**
	 * Set to the activity itself in onCreate, and null before that.
	 */
	protected Context context;
	protected AsyncHttpClient client;
	private ImageFetcher mImageFetcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		client = new AsyncHttpClient();
		mImageFetcher = new ImageFetcher();
		initUI();
		initHeadView();
		initListener();
		initData();
	}

	protected abstract void initUI();

	protected abstract void initHeadView();

	protected abstract void initListener();

	protected abstract void initData();

	/** id of the view that pages added by addFragmentAddStack go into */
	public abstract int fragmentRoot();

	public abstract String getPageName();

	/**
	 * Adds the page over fragmentRoot() and puts it on the back stack, so removeFragment or the
	 * back key takes it away again.
	 */
	public void addFragmentAddStack(Fragment fragment) {
		// fragmentRoot() is read on every call, so it must name a view that already exists in the
		// layout set up by initUI. The back stack entry gets no name. commit schedules the
		// transaction and does not run it at once.
		getSupportFragmentManager().beginTransaction().add(fragmentRoot(), fragment)
				.addToBackStack(null).commit();
	}

	public void removeFragment() {
		// Pops only the newest back stack entry, and does so asynchronously. On an empty back
		// stack nothing happens.
		getSupportFragmentManager().popBackStack();
	}

	public AsyncHttpClient getClient() {
		return client;
	}

	public int getDisplayW() {
		// Taken from the current display metrics, so the value changes when the orientation
		// changes.
		return getResources().getDisplayMetrics().widthPixels;
	}

	public String getCacheDirPath() {
		return getCacheDir().getAbsolutePath();
	}

	public ImageFetcher getmImageFetcher() {
		return mImageFetcher;
	}
}
