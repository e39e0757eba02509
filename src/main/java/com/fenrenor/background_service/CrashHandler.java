package com.fenrenor.background_service;

import android.content.Context;

import com.fenrenor.common_utils.LogUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The default uncaught-exception handler: writes the thread and the stack trace to the log file,
 * then hands the exception on to the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler sinstance = null;
	private Thread.UncaughtExceptionHandler mdefault;

	public static synchronized CrashHandler getInstance() {
		if (sinstance == null) {
			sinstance = new CrashHandler();
		}
		return sinstance;
	}

	public void init(Context context) {
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mdefault = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		LogUtils.getInstance().log("Uncaught exception in thread " + t.getName() + ":");
		LogUtils.getInstance().log(sw.toString());
		if (mdefault != null) {
			mdefault.uncaughtException(t, e);
		}
	}
}
