package com.peltalin.xpresspoint.utility;

/**
 * Helper class providing constants common to other classes in the
 * app.
 */
public final class CommonUtilities {
 

     /**
     * Base URL of the PHP script that registers the device
     * to GCM.
     */
    static final String SERVER_URL = "https://www.app-backend.example/liveview/response.php?type=android&app_id=3&user_token=";

    // Google project id
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Intent used to display a message in the screen.
     */
    public static final String DISPLAY_MESSAGE_ACTION =
            "com.peltalin.xpresspoint.DISPLAY_MESSAGE";

    
}
