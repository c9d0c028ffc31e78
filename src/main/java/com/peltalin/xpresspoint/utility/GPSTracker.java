/*
 * The constructor tries the GPS provider first, and the network provider only when no position has
 * been found yet. For a provider it tries, it asks for one fresh fix and takes the last known fix
 * at once. onLocationChanged overwrites location when that fix arrives. getLatitude and
 * getLongitude read location directly, so canGetLocation must be true before they are called;
 * showSettingsAlert is what a caller can offer when it is false.
 */
package com.peltalin.xpresspoint.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

/**
 * The device's position, from the GPS or the network provider, whichever is on and has one.
 */
public class GPSTracker implements LocationListener {

	private final Context context;
	/**
	 * Null until a provider gives a fix. Both the constructor and the listener write it.
	 */
	Location location;

	public GPSTracker(Context context) {
		this.context = context;
		LocationManager manager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		for (String provider : new String[] { LocationManager.GPS_PROVIDER,
				LocationManager.NETWORK_PROVIDER }) {
			// Once GPS gives a last known fix, the network provider is not asked at all. If GPS is
			// on but has no fix yet, the network provider is tried next.
			if (location == null && manager.isProviderEnabled(provider)) {
				// A fresh fix replaces the last known one when it comes.
				manager.requestSingleUpdate(provider, this, null);
				// The last known fix is read right after the request, so a position is available
				// at once while the fresh one is awaited.
				location = manager.getLastKnownLocation(provider);
			}
		}
	}

	public boolean canGetLocation() {
		return location != null;
	}

	/**
	 * Precondition: canGetLocation() is true.
	 */
	public double getLatitude() {
		return location.getLatitude();
	}

	public double getLongitude() {
		return location.getLongitude();
	}

	public void showSettingsAlert() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle("Location not found");
		alertDialog.setMessage("Unable to get your location. Do you want to turn on GPS?");
		alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The settings screen is started from the context given to the constructor.
				context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		});
		// A null listener makes Cancel just close the dialog.
		alertDialog.setNegativeButton("Cancel", null);
		alertDialog.show();
	}

	@Override
	public void onLocationChanged(Location location) {
		this.location = location;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
