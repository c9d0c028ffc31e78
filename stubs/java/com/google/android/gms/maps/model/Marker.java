/*
 * Stand-in for Google Maps' Marker, which can't be had here: what the info-window listener is
 * handed.
 */
package com.google.android.gms.maps.model;

/**
 * No methods, unlike Google Maps' Marker with its getters.
 */
public final class Marker {
}
