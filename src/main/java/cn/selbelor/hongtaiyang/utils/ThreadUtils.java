/*
 * Runs a task on a new background thread, or posts it to the shared Handler taken from
 * BaseApplication.
 */
package cn.selbelor.hongtaiyang.utils;

import android.os.Handler;

import cn.selbelor.hongtaiyang.framework.BaseApplication;

public class ThreadUtils {
	private static Handler handler = BaseApplication.handler;
	/**
	 * 子线程中执行任务
	 */
	public static void runInThread(Runnable task) {
		new Thread(task).start();

	}

	/**
	 * 主线程中执行任务
	 */
	public static void runUIThread(Runnable task) {
		handler.post(task);
	}
}
