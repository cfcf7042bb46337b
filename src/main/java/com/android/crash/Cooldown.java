package com.android.crash;

import android.os.Handler;

public class Cooldown {

	/**
	 * Created on the loading thread, which needs a Looper.
	 */
	private static Handler handler = new Handler();
	private static boolean suppressed = false;

	/**
	 * A second call to suppress replaces the pending reset, so suppression lasts for the latest
	 * call's time.
	 */
	static Runnable resetRunnable = new Runnable() {
		@Override
		public void run() {
			suppressed = false;
		}
	};

	public static void suppress(long timeMillis) {
		suppressed = true;
		handler.removeCallbacks(resetRunnable);
		handler.postDelayed(resetRunnable, timeMillis);
	}

	public static boolean isSuppressed() {
		return suppressed;
	}


}
