/*
 * Stand-in for Google Maps' BitmapDescriptor, which can't be had here: a drawable resource.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	/**
	 * Google Maps' BitmapDescriptor has no public resource id.
	 */
	public final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
