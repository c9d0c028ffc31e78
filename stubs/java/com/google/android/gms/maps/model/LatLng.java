/*
 * Stand-in for Google Maps' LatLng, which can't be had here.
 */
package com.google.android.gms.maps.model;

public final class LatLng {

	/**
	 * Keeps neither value, unlike Google Maps' LatLng, which stores both.
	 */
	public LatLng(double latitude, double longitude) {
	}
}
