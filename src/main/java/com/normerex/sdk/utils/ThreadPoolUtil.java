/*
 * Runs tasks on one shared cached pool that reuses idle threads and adds threads on demand.
 */
package com.normerex.sdk.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolUtil {
	private static final ExecutorService pool = Executors.newCachedThreadPool();

	public static void executor(Runnable r) {
		pool.execute(r);
	}
}
