/*
 * Stand-in for Google Maps' MarkerOptions, which can't be had here.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	private String title;
	private String snippet;
	private BitmapDescriptor icon;

	/**
	 * Drops the position, which Google Maps' MarkerOptions keeps for getPosition().
	 */
	public MarkerOptions position(LatLng position) {
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}
}
