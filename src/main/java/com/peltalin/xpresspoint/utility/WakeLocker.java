/*
 * Holds at most one wake lock, in a static field shared by all callers. acquire drops any previous
 * lock first, and release may be called any number of times.
 */
package com.peltalin.xpresspoint.utility;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the device awake while a push message is handled.
 */
public abstract class WakeLocker {

	private static PowerManager.WakeLock wakeLock;

	public static void acquire(Context context) {
		release();
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// A partial lock keeps the CPU running while the screen may still turn off.
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "xpresspoint:push");
		wakeLock.acquire();
	}

	public static void release() {
		if (wakeLock != null)
			wakeLock.release();
		// Cleared even when nothing was held, so a second release does nothing.
		wakeLock = null;
	}
}
