/*
 * Shows one station's details from intent extras, hiding the address, telephone and email rows
 * when they are empty. When online, it places a single marker on the map and centres the map on
 * it. Tapping the marker's info window opens directions from the current GPS position.
 * initilizeMap runs from both onCreate and onResume. The googleMap null check makes the map setup
 * happen once, and when offline each call shows an internet settings prompt, only one at a time.
 */
package com.peltalin.xpresspoint;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.peltalin.xpresspoint.utility.ConnectionDetector;
import com.peltalin.xpresspoint.utility.GPSTracker;

@SuppressLint("NewApi")
public class StationDetailsActivity extends Activity {

	ConnectionDetector connection_detector;
	Boolean isInternetPresent = false;

	// GPS
	GPSTracker gps;

	// Maps
	private GoogleMap googleMap;

	// All Details
	String name, longitude, latitude;
	String address, contact, mail;

	/**
	 * Parsed from the string extras before initilizeMap, which uses them for both the marker and
	 * the camera.
	 */
	double lati, longi;
	String text_color, main_color, heading_color, secondary_color;

	String image;
	/**
	 * Kept so showSettingsAlert can tell whether its earlier prompt is still on screen.
	 */
	AlertDialog settingsAlert;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Use the custom title bar
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_station_details);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.actionbar);

		// Set the title of the action bar
		TextView titleText = (TextView) findViewById(R.id.titlebar);
		titleText.setText(R.string.title_activity_station);

		Intent i = getIntent();

		// Get data
		address = i.getStringExtra("address");
		longitude = i.getStringExtra("longitude");
		latitude = i.getStringExtra("latitude");
		name = i.getStringExtra("name");
		// The extras "open" and "fuel" carry the contact and email fields that StationListAdapter
		// puts in.
		contact = i.getStringExtra("open");
		mail = i.getStringExtra("fuel");

		TextView title = (TextView) findViewById(R.id.name);
		TextView add = (TextView) findViewById(R.id.address);
		TextView tel = (TextView) findViewById(R.id.opening);
		TextView email = (TextView) findViewById(R.id.fuel);
		TextView telT = (TextView) findViewById(R.id.openingTitle);
		TextView emailT = (TextView) findViewById(R.id.fuelTitle);

		title.setText(name);

		if (address.equals("")) {
			add.setVisibility(View.GONE);
		} else {
			add.setText(address);
		}
		// set content
		if (contact.equals("")) {
			tel.setVisibility(View.GONE);
			telT.setVisibility(View.GONE);
		} else {
			tel.setText(contact);
		}

		// A '#' in the email text becomes a line break; for example, "first#second" shows on two
		// lines.
		String replaced = mail.replace("#", "\n");
		
		if(mail.equals("")){
			email.setVisibility(View.GONE);
			emailT.setVisibility(View.GONE);
		}else{
			email.setText(replaced);
		}
		lati = Double.valueOf(latitude);
		longi = Double.valueOf(longitude);

		try {
			initilizeMap();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so initilizeMap is called twice on first
		// display. The second call finds googleMap already set and skips the setup.
		initilizeMap();
	}

	public void initilizeMap() {
		// Check is there an Internet connection
		connection_detector = new ConnectionDetector(this);
		// Connectivity is checked again on every call, so coming back online and resuming sets up
		// the map.
		isInternetPresent = connection_detector.isConnectingToInternet();

		// Maps
		if (isInternetPresent) {
			// Loading map
			if (googleMap == null) {
				// If the fragment gives no map, googleMap stays null after the toast, so a later
				// resume tries again.
				googleMap = ((MapFragment) getFragmentManager()
						.findFragmentById(R.id.map)).getMap();

				MarkerOptions marker = new MarkerOptions()
						.position(new LatLng(lati, longi)).title(name)
						.snippet(address);

				// Changing marker icon
				marker.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.map_mark));

				if (googleMap == null) {
					Toast.makeText(getApplicationContext(),
							"Sorry! unable to create maps", Toast.LENGTH_SHORT)
							.show();
				} else {
					googleMap.addMarker(marker);

					// Centres on the station at zoom level 15.
					googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
							new LatLng(lati, longi), 15));

					googleMap
							.setOnInfoWindowClickListener(new OnInfoWindowClickListener() {

								@Override
								public void onInfoWindowClick(Marker marker) {

									// A new tracker is created on each tap, so the start point is
									// the position at the time of the tap.
									gps = new GPSTracker(StationDetailsActivity.this);
									if (gps.canGetLocation()) {

										double gps_la = gps.getLatitude();
										double gps_lo = gps.getLongitude();

										// Directions from the current position to the station
										String url = "http://maps.google.com/maps?"
												+ "saddr=" + gps_la + ","
												+ gps_lo + "&daddr=" + lati + ","
												+ longi;

										Intent intent = new Intent(
												android.content.Intent.ACTION_VIEW,
												Uri.parse(url));
										startActivity(intent);

									} else {
										gps.showSettingsAlert();
									}

								}
							});

				}
			}
		} else {
			// The prompt is shown on create and on each resume while offline, unless it is
			// still up.
			showSettingsAlert();
		}

	}

	public void showSettingsAlert() {
		// onCreate and onResume both ask; one prompt stays up at a time.
		if (settingsAlert != null && settingsAlert.isShowing())
			return;
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		alertDialog.setTitle("Internet disabled");

		alertDialog
				.setMessage("Google Map need access to your location. Do you want to turn on internet access?");

		alertDialog.setPositiveButton("Settings",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Opens the general settings screen rather than a specific network page.
						Intent intent = new Intent(Settings.ACTION_SETTINGS);

						startActivity(intent);

					}
				});

		alertDialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		settingsAlert = alertDialog.show();
	}

}
