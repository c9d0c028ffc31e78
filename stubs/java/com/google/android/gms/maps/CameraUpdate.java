/*
 * Stand-in for Google Maps' CameraUpdate, which can't be had here.
 */
package com.google.android.gms.maps;

public final class CameraUpdate {
}
