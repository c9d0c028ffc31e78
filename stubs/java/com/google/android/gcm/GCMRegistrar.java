/*
 * Stand-in for the GCM client library, which can't be had here. There is no push service: the
 * device is never registered, so no registration id is ever stored.
 */
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {

	/**
	 * Checks nothing; the real GCMRegistrar throws when the device cannot use GCM.
	 */
	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	/** "" while the device is not registered, which with no push service is always. */
	public static String getRegistrationId(Context context) {
		return "";
	}

	/** Asks nothing of anyone: there is no push service to register with. */
	public static void register(Context context, String... senderIds) {
	}

	public static void onDestroy(Context context) {
	}
}
