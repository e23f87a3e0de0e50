/*
 * Runs submitted tasks one at a time, in submission order, on a single background thread; once
 * shut down, execute silently drops new tasks instead of throwing.
 */
package com.fenteza.biorhythms.lite.core;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class OperationsQueue {

	private ExecutorService executor = Executors.newSingleThreadExecutor();

	public void shutdown() {
		
		if (executor == null)
			return;
		
		if (executor.isShutdown() || executor.isTerminated())
			return;
		
		executor.shutdown();
		
		try {
			// Waits at most ten seconds for queued tasks, then returns either way.
			executor.awaitTermination(10, TimeUnit.SECONDS);
		}
		catch (InterruptedException iex) {
			Log.i("OperationsQueueHelper", iex.getMessage());
		}
	}

	public void execute(Runnable runnable) {
		
		if (executor == null)
			return;
		
		if (executor.isShutdown() || executor.isTerminated())
			return;

		executor.execute(runnable);
	}
}
