/*
 * Lazily created singleton used as an uncaught-exception handler; it logs the throwable at debug
 * level and does nothing else, and init only logs.
 */
package com.zallato.gallery;

import android.util.Log;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		Log.d("CrashHandler:", "uncaughtException:" + throwable);
	}

	private static CrashHandler instance;
	private CrashHandler() {
		Log.d("CrashHandler:", "CrashHandler");
	}

	public static synchronized CrashHandler getInstance(){
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(){
		Log.d("CrashHandler:", "init");
	}
}
