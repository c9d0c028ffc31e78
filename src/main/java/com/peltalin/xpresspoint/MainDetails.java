/*
 * A plain holder that the screens fill through the setters. The fields are package-private and
 * read directly by the adapters and tests, so distance is the only field with a getter.
 */
package com.peltalin.xpresspoint;

import org.json.JSONArray;

/**
 * One item of the pagers and lists: a slide or photo, a station, or a catalogue product.
 */
public class MainDetails {

	/**
	 * Every string field stays null until it is set; longitude and latitude are kept as text.
	 */
	String image, name, address, contact, email, longitude, latitude, cover;
	float distance;
	JSONArray jsonArray;

	public void setImage(String image) {
		this.image = image;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public float getDistance() {
		return distance;
	}

	/**
	 * The screens hand the row's picture in as its icon; the list adapters show it as cover.
	 */
	public void setIcon(String icon) {
		// This is the only setter that writes cover.
		cover = icon;
	}

	public void setJsonArray(JSONArray jsonArray) {
		this.jsonArray = jsonArray;
	}
}
