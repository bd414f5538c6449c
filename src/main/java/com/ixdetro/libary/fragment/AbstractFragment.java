/*
 * Base for pages hosted by an AbstractFragmentActivity subtype T. onAttach keeps the activity as
 * the context. onCreateView stores the inflater, lets the subclass build the root view, and then
 * runs the init hooks on it. Subclasses supply the http client and the typed activity through the
 * abstract getters.
 */
package com.ixdetro.libary.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdetro.libary.activity.AbstractFragmentActivity;
import com.ixdetro.libary.http.AsyncHttpClient;

/**
 * Base page: the root view comes from getRootView, then initHeadView, initView, initListener and
 * initData run on it, in that order.
 */
public abstract class AbstractFragment<T extends AbstractFragmentActivity> extends Fragment {

	/** the activity, set on attach so it is there before onCreate */
	protected Context context;
	protected LayoutInflater inflater;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept in a field so the hooks and later code can inflate more views without needing the
		// argument.
		this.inflater = inflater;
		// The hooks run on every onCreateView, so they run again on a fresh view when the page is
		// shown after its view was destroyed, for example on return from the back stack.
		View view = getRootView(inflater, container);
		initHeadView(view);
		initView(view);
		// These two hooks get no view, and getView() is still null until onCreateView returns, so
		// they must use views that initView kept in fields.
		initListener();
		initData();
		return view;
	}

	protected abstract void initView(View view);

	protected abstract void initHeadView(View view);

	public abstract void initListener();

	public abstract void initData();

	public abstract AsyncHttpClient getAsyncHttpClient();

	public abstract T getMainActivity();

	public abstract View getRootView(LayoutInflater inflater, ViewGroup container);

	public abstract String getPageName();
}
