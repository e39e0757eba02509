package com.fenrenor.background_service;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's background worker threads. close() stops them.
 */
public class BackThreadManager {
	private ExecutorService mexecutor = Executors.newFixedThreadPool(2);

	public BackThreadManager(Context context) {
	}

	public void post(Runnable task) {
		mexecutor.execute(task);
	}

	public void close() {
		mexecutor.shutdownNow();
	}
}
