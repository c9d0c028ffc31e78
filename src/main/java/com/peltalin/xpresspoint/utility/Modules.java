package com.peltalin.xpresspoint.utility;

/**
 * An updated module of the splash's sync. The splash only declares a list of them.
 */
public class Modules {
}
