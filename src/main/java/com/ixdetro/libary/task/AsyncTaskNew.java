/*
 * Adds a static helper to the AsyncTask base: executeSingle runs Runnables in submission order on
 * one thread shared by all callers.
 */
package com.ixdetro.libary.task;

import android.os.AsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * AsyncTask that can also run plain work, one piece after another, on a shared background thread.
 */
public abstract class AsyncTaskNew<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {

	/**
	 * One thread serves every caller, so a long job delays all the jobs queued after it.
	 */
	private static final ExecutorService SINGLE = Executors.newSingleThreadExecutor();

	public static void executeSingle(Runnable runnable) {
		SINGLE.execute(runnable);
	}
}
