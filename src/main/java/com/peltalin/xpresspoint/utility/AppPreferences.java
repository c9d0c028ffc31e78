/*
 * Holds the fixed base address the app uses for its backend.
 */
package com.peltalin.xpresspoint.utility;

public class AppPreferences {

    public static final String SERVER_BASE_URL = "http://www.app-backend.example/liveview/";

}
