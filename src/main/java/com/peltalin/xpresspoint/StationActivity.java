/*
 * Shows a list of stations for one module, taken from the intent extra ModuleID. onCreate checks
 * connectivity, the per-module first-launch preference and the update status from the database. It
 * then shows a retry alert, a GPS settings prompt, or starts GetContent. GetContent gets the JSON
 * from the network or from the local cache, turns each record into a MainDetails with its distance
 * in km from the device, and fills two lists: details in server order and details2 sorted by
 * distance. The All and Nearby buttons switch the list adapter between those two lists. The static
 * gogps flag makes onResume rebuild the activity after the user comes back from location settings.
 */
package com.peltalin.xpresspoint;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.peltalin.xpresspoint.utility.Alert;
import com.peltalin.xpresspoint.utility.ConnectionDetector;
import com.peltalin.xpresspoint.utility.DatabaseAdapter;
import com.peltalin.xpresspoint.utility.DecodeEntity;
import com.peltalin.xpresspoint.utility.GPSTracker;
import com.peltalin.xpresspoint.utility.ServiceHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StationActivity extends Activity {

	SharedPreferences.Editor editor;
	SharedPreferences prefs = null;

	ConnectionDetector connection_detector;
	private static final String TAG_types = "app_shop";

	Boolean isInternetPresent;

	// GPS
	GPSTracker gps;

	/**
	 * Set to true when the user opens location settings from showSettingsAlert, and read and
	 * cleared in onResume. Because it is static, every instance of this activity shares it.
	 */
	public static boolean gogps = false;

	/**
	 * One slot per JSON record, indexed by the record's position j, and allocated again on each
	 * parse in doInBackground.
	 */
	double[] branch_Latitude = null;
	double[] branch_Longtitude = null;
	String[] distance = null;
	/**
	 * Distance in kilometres for the record being built in doInBackground.
	 */
	float dis = 0;

	// Data
	private static final String TAG_records = "app_branch_records";
	JSONArray jarray;
	/**
	 * Raw JSON text from the network or the cache. onPostExecute reads it again to choose between
	 * showing the list and showing an error alert.
	 */
	String json2 = null;
	ProgressDialog pDialog;

	// All Details
	private static final String TAG_title = "Name";
	private static final String TAG_address = "Address";
	private static final String TAG_latitude = "Latitude";
	private static final String TAG_longitude = "Longtitude";
	private static final String TAG_tel = "Tel";
	private static final String TAG_email = "Email";
	private static final String TAG_filenamet = "FilenameT";

	private static final String TAG_ModuleID = "ModuleID";

	/**
	 * Records in the order the JSON array gives them. This list is shown after loading and when
	 * All is pressed.
	 */
	ArrayList<MainDetails> details;

	// Nearby Details
	ArrayList<MainDetails> details2;

	// Views
	ListView list;
	Button button;

	String desc, name;
	Button show;

	// Database
	DatabaseAdapter db;
	/**
	 * Keys the first-launch preference, the cached rows and the request parameter "id".
	 */
	String moduleid;

	/**
	 * Update status read once in onCreate. GetContent refetches from the network only when this is
	 * "1".
	 */
	String value;

	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	/**
	 * Milliseconds that onResume sleeps on the UI thread before recreating.
	 */
	private static final int SETTINGS_RETURN_DELAY = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Use the custom title bar
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_station);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.actionbar);

		// Set the title of the action bar
		TextView titleText = (TextView) findViewById(R.id.titlebar);
		titleText.setText(R.string.title_activity_station);

		// The first-launch flag is stored under TAG_types plus moduleid; for example, module "12"
		// gives the key "app_shop12".
		prefs = getSharedPreferences("com.peltalin.xpresspoint",
				Context.MODE_PRIVATE);

		db = new DatabaseAdapter(StationActivity.this);

		// Get GPS Data
		gps = new GPSTracker(StationActivity.this);

		// Check is there an Internet connection
		connection_detector = new ConnectionDetector(this);
		isInternetPresent = connection_detector.isConnectingToInternet();

		Intent i = getIntent();
		moduleid = i.getStringExtra(TAG_ModuleID);

		value = db.getUpdateStatus("6", moduleid);

		options = new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		// The image loader is a process-wide singleton, so it is initialised only the first time.
		if (!imageLoader.isInited())
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		list = (ListView) findViewById(R.id.listView1);

		// The retry alert appears only when offline and either nothing is cached yet (first
		// launch) or the cache is marked for update. When offline with a valid cache, the code
		// goes on and GetContent reads the cached copy.
		if ((!isInternetPresent && isFirstLaunch())
				|| (!isInternetPresent && value.equals("1"))) {
			alertDialog(
					"Alert",
					"No internet connection. Please turn on your internet connection and try again.");
		} else {
			if (!gps.canGetLocation()) {
				// The prompt's Cancel still starts GetContent; distances are then computed only if
				// a location later becomes available.
				showSettingsAlert();
			} else {
				new GetContent().execute();
			}

		}

		addButtonListener();
	}

	/**
	 * All starts out highlighted. Each click turns both buttons to unselected, highlights the
	 * pressed one and installs a new adapter over the matching list.
	 */
	private void addButtonListener() {

		// Set listener for the first button
		button = (Button) findViewById(R.id.btnAll);
		button.setBackgroundResource(R.drawable.button_select);
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				resetButton();

				button = (Button) findViewById(R.id.btnAll);
				button.setBackgroundResource(R.drawable.button_select);

				list.setAdapter(new StationListAdapter(StationActivity.this,
						details));

			}

		});

		// Set listener for the second button
		button = (Button) findViewById(R.id.btnNearby);
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				resetButton();

				button = (Button) findViewById(R.id.btnNearby);
				button.setBackgroundResource(R.drawable.button_select);

				// details2 holds the same records as details, sorted by ascending distance.
				list.setAdapter(new StationListAdapter(StationActivity.this,
						details2));

			}

		});

	}

	private void resetButton() {
		button = (Button) findViewById(R.id.btnNearby);
		button.setBackgroundResource(R.drawable.button_unselect);

		button = (Button) findViewById(R.id.btnAll);
		button.setBackgroundResource(R.drawable.button_unselect);
	}

	/**
	 * Returns true until a non-null network response for this module has been stored. A missing
	 * key also counts as first launch.
	 */
	private boolean isFirstLaunch() {
		return prefs.getBoolean(TAG_types + moduleid, true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs only after a visit to location settings. recreate reruns onCreate, so the GPS and
		// connectivity checks happen again.
		if (gogps) {
			try {
				Thread.sleep(SETTINGS_RETURN_DELAY);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			recreate();
			gogps = false;
		}

	}

	/**
	 * The dialog cannot be dismissed by tapping outside it. Retry rebuilds the activity. Cancel
	 * closes the activity when nothing is cached yet, and otherwise loads from the cache.
	 */
	public void alertDialog(String tit, String desc) {
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		alertDialog.setTitle(tit);
		alertDialog.setCancelable(false);
		alertDialog.setMessage(desc);

		alertDialog.setPositiveButton("Retry",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						recreate();
					}
				});

		alertDialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						if (isFirstLaunch()) {
							finish();
						} else {
							new GetContent().execute();
						}

					}
				});

		alertDialog.show();
	}

	public void showSettingsAlert() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		alertDialog.setTitle("Location not found");

		alertDialog
				.setMessage("Unable to get your location. Do you want to turn on GPS?");

		alertDialog.setPositiveButton("Settings",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(intent);
						// Makes onResume rebuild the activity when the user returns from settings.
						gogps = true;

					}
				});

		alertDialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						new GetContent().execute();
					}
				});

		alertDialog.show();
	}

	/**
	 * Shows a progress dialog on the UI thread, loads and parses in the background, then fills the
	 * list back on the UI thread.
	 */
	private class GetContent extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog
			pDialog = new ProgressDialog(StationActivity.this);
			pDialog.setMessage("Loading...");
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			ServiceHandler sh = new ServiceHandler();

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("type", TAG_records));
			params.add(new BasicNameValuePair("id", moduleid));

			// On first launch the network is always tried. The cache is written and the flag
			// cleared only when the response is non-null, so a failed first fetch counts as first
			// launch again next time.
			if (isFirstLaunch()) {
				json2 = sh.makeServiceCall("GET", params);

				if (value.equals("1"))
					db.deleteModule("6", moduleid);

				if (json2 != null) {
					db.insertJson(json2, TAG_records, moduleid);

					editor = prefs.edit();
					editor.putBoolean(TAG_types + moduleid, false);
					editor.commit();
				}
			} else {
				// After the first launch, the network is used only when the update status is "1"
				// and a connection was found in onCreate.
				if (value.equals("1")) {
					if (isInternetPresent) {
						json2 = sh.makeServiceCall("GET", params);
						// The cache is replaced only on a non-null response. Otherwise the cached
						// copy is shown.
						if (json2 != null) {
							db.updateModule(json2, TAG_records, moduleid);
							db.deleteModule("6", moduleid);
						} else {
							json2 = db.getJson(TAG_records, moduleid);
						}
					} else {
						json2 = db.getJson(TAG_records, moduleid);
					}
				} else {
					json2 = db.getJson(TAG_records, moduleid);
				}
			}

			// Both lists are rebuilt on every run, so they stay empty if no JSON is available.
			details = new ArrayList<MainDetails>();
			details2 = new ArrayList<MainDetails>();

			// Null or empty JSON is only logged here; onPostExecute then shows the error alert.
			if (!(json2 != null && !json2.equals(""))) {

				Log.e("ServiceHandler", "Couldn't get any data from the url");

			} else {
				try {
					jarray = new JSONArray(json2);

					branch_Latitude = new double[jarray.length()];
					branch_Longtitude = new double[jarray.length()];
					distance = new String[jarray.length()];

					for (int j = 0; j < jarray.length(); j++) {
						JSONObject c = jarray.getJSONObject(j);

						// getDouble throws if the field is missing or not numeric. That record
						// is then skipped and the loop goes on with the next.
						try {
							branch_Latitude[j] = c.getDouble(TAG_latitude);
							branch_Longtitude[j] = c.getDouble(TAG_longitude);
						} catch (JSONException e) {
							e.printStackTrace();
							continue;
						}

						// getString throws when a field is missing. The outer catch then ends the
						// loop, and the records added so far are kept.
						String title = DecodeEntity.decodeEntities(c
								.getString(TAG_title));
						String add = DecodeEntity.decodeEntities(c
								.getString(TAG_address));
						String open = DecodeEntity.decodeEntities(c
								.getString(TAG_tel));
						String fuel = DecodeEntity.decodeEntities(c
								.getString(TAG_email));
						String longi = c.getString(TAG_longitude);
						String lati = c.getString(TAG_latitude);
						// The image URL is a fixed base followed by the record's FilenameT value.
						String cover = "http://www.images.example/liveview/"+c.getString(TAG_filenamet);

						if (gps.canGetLocation()) {
							Location locationA = new Location("A");
							locationA.setLatitude(branch_Latitude[j]);
							locationA.setLongitude(branch_Longtitude[j]);

							Location locationB = new Location("B");
							locationB.setLatitude(gps.getLatitude());
							locationB.setLongitude(gps.getLongitude());
							// distanceTo returns metres, so dividing by 1000 gives km; for
							// example, 2500 m becomes 2.5.
							dis = locationA.distanceTo(locationB) / 1000;
						}
						Log.e("text", String.valueOf(dis));

						MainDetails cd = new MainDetails();
						cd.setName(title);
						cd.setAddress(add);
						cd.setLongitude(longi);
						cd.setLatitude(lati);
						cd.setDistance(dis);
						cd.setContact(open);
						cd.setEmail(fuel);
						cd.setIcon(cover);

						// The same object goes into both lists. Only details2 is reordered below.
						details.add(cd);
						details2.add(cd);

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			// Sorts by ascending distance; for example, 3.2, 0.8 and 1.5 become 0.8, 1.5 and 3.2.
			Collections.sort(details2, new Comparator<MainDetails>() {
		        @Override
		        public int compare(final MainDetails p1, final MainDetails p2) {
		            return Float.compare(p1.getDistance(), p2.getDistance());
		        }
		    });

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (pDialog.isShowing())
				pDialog.dismiss();

			// Uses the same test as doInBackground, so an empty result leads to the error alert
			// rather than an empty list.
			if (json2 != null && !json2.equals("")) {

				list.setAdapter(new StationListAdapter(StationActivity.this,
						details));
			} else {
				Alert.alertDialog("Error", "No information for this page. We are working on it.", StationActivity.this);
			}

		}

	}

}
