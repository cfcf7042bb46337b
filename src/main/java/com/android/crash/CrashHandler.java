/*
 * Turns an uncaught exception into a stack-trace string and hands it to a CrashReporter when
 * WallpaperUtils reports a network, then passes the exception on to the earlier handler.
 */
package com.android.crash;

import android.app.Activity;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Activity activity;

	public CrashHandler(Activity activity) {
		// Read at construction, so the handler that was the default before this one was created
		// still runs after reporting.
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		this.activity = activity;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {

		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);
		throwable.printStackTrace(printWriter);
		String stackTrace = stringWriter.toString();
		printWriter.close();
		if (WallpaperUtils.isNetworkAvailable(activity)) {
			new CrashReporter(activity).execute(stackTrace);
		}
		defaultHandler.uncaughtException(thread, throwable);
	}
}
