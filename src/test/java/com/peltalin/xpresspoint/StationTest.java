/*
 * Robolectric tests of the station list and details screens, using AppTestBase helpers to place
 * the device, open screens and answer dialogs. The list tests check that feed order holds until
 * Nearby sorts by distance, that a tapped row launches StationDetailsActivity with that row's
 * extras, and that with no fix a settings dialog appears. The details tests launch with station()
 * and read the stub map's marker views.
 */
package com.peltalin.xpresspoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class StationTest extends AppTestBase {

	/**
	 * Joins each item's name with a trailing ';', so two rows read like "A;B;" and row order is
	 * compared as one string.
	 */
	static String names(ListView list) {
		StringBuilder names = new StringBuilder();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			names.append(((MainDetails) adapter.getItem(i)).name).append(';');
		return names.toString();
	}

	@Test
	public void allKeepsFeedOrderAndNearbySortsByDistance() {
		placeDevice(3.1390, 101.6869);
		StationActivity stations = openModule(StationActivity.class, "5");
		ListView list = stations.findViewById(R.id.listView1);

		assertEquals("North Station;Central Station;South Station;", names(list));
		// Nearby reorders the same three rows by distance from the fix placed above.
		stations.findViewById(R.id.btnNearby).performClick();
		assertEquals("Central Station;South Station;North Station;", names(list));
		View nearest = list.getAdapter().getView(0, null, list);
		assertEquals("0.36 km", ((TextView) nearest.findViewById(R.id.distance)).getText().toString());

		nearest.performClick();
		Intent details = shadowOf(stations).getNextStartedActivity();
		assertEquals(StationDetailsActivity.class.getName(), details.getComponent().getClassName());
		// Both extras are Central's, so the tap sent the nearest row, not the feed's first.
		assertEquals("0322220000", details.getStringExtra("open"));
		assertEquals("central@stations.example", details.getStringExtra("fuel"));
	}

	@Test
	public void noLocationAsksForTheSettingsAndCancelStillLists() {
		StationActivity stations = openModule(StationActivity.class, "5");

		AlertDialog dialog = shownDialog();
		assertEquals("Location not found", shadowOf(dialog).getTitle().toString());
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(3, ((ListView) stations.findViewById(R.id.listView1)).getAdapter().getCount());

		// No fix was placed, so a second open shows the same dialog again.
		StationActivity again = openModule(StationActivity.class, "5");
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(again).getNextStartedActivity().getAction());
		// gogps is static and outlives the activity; setting it back keeps this test's value out
		// of later tests.
		StationActivity.gogps = false;
	}

	Intent station() {
		return new Intent().putExtra("name", "South Station").putExtra("address", "80 Bay Road")
				.putExtra("open", "0333330000").putExtra("fuel", "").putExtra("latitude", "2.9")
				.putExtra("longitude", "101.7");
	}

	@Test
	public void detailsMarkerOpensDirectionsFromTheDevice() {
		placeDevice(3.14, 101.69);
		StationDetailsActivity details = open(StationDetailsActivity.class, station());

		assertEquals(View.GONE, details.findViewById(R.id.fuelTitle).getVisibility());
		ViewGroup map = (ViewGroup) details.getFragmentManager().findFragmentById(R.id.map).getView();
		// The stub map's view holds one TextView per marker: title, newline, snippet.
		TextView marker = (TextView) map.getChildAt(0);
		assertEquals("South Station\n80 Bay Road", marker.getText().toString());

		marker.performClick();
		// saddr is the fix placed above; daddr is station()'s latitude and longitude.
		assertEquals("http://maps.google.com/maps?saddr=3.14,101.69&daddr=2.9,101.7",
				shadowOf(details).getNextStartedActivity().getDataString());
	}

	@Test
	public void detailsOfflineAskToTurnTheInternetOn() {
		goOffline();
		open(StationDetailsActivity.class, station());

		assertEquals("Internet disabled", shadowOf(shownDialog()).getTitle().toString());
	}
}
