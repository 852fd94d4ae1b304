/*
 * Installs a process-wide handler for uncaught exceptions. The handler logs the thread and the
 * exception, then kills the app's own process. There is one lazily created instance, and it takes
 * effect only after init() has been called.
 */
package com.vallalia.yuepiao.utils;

import android.content.Context;
import android.util.Log;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	public static final String TAG = "CrashHandler";
	private Context mContext;

	private CrashHandler() {

	}

	/**
	 * The holder class is initialised by the JVM on the first getInstance() call, which makes the
	 * singleton lazy and thread-safe without locking.
	 */
	private static class CrashHolder {
		static final CrashHandler crashHandler = new CrashHandler();
	}

	public static CrashHandler getInstance() {
		return CrashHolder.crashHandler;
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public void init(Context context) {
		mContext = context;
		// 设置该CrashHandler为程序的默认处理器
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * 当UncaughtException发生时会转入此函数来处理
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.d(TAG, "uncaughtException--->thread" + thread + " name: "
				+ thread.getName() + " id: " + thread.getId() + "exception--->"
				+ ex);
		String threadName = thread.getName();
		// The thread name only changes which log line is written. Both branches end the process.
		if ("main".equals(threadName)) {
			Log.d(TAG, "在主线程的崩溃！");
		} else {
			Log.d(TAG, "在子线程中崩溃!");
		}

		// 退出程序
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

}
