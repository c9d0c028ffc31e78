/*
 * Holds the app's custom permission names as string constants for messaging and map receiving.
 */
package com.peltalin.xpresspoint;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.peltalin.xpresspoint.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.peltalin.xpresspoint.permission.MAPS_RECEIVE";
    }
}
