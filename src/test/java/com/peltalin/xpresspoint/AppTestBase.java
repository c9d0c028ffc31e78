/*
 * Each test gets a fresh content server read from stubs/server, and an executor that holds every
 * AsyncTask until finishTasks runs it. Screens are built through open, which runs their tasks to
 * the end before returning, so a test sees a screen only after its data has loaded; follow and
 * answer rely on the same step. The device helpers change Robolectric's shadow services and must
 * be called before opening the screens that read them.
 */
package com.peltalin.xpresspoint;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import contentserver.ContentServer;

import java.io.File;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * What the tests and the example share: the stand-in content server, the device, and a way to
 * run the screens' background tasks to their end.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Each startServer call replaces this, so after a restart stopServer stops only the latest
	 * server.
	 */
	ContentServer server;
	/**
	 * Tasks wait here until runAll; nothing runs in the background on its own.
	 */
	final PausedExecutorService tasks = new PausedExecutorService();
	final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws IOException {
		server = new ContentServer(new File("stubs/server"));
		server.proxyHere();
		// Routes every AsyncTask of this test to tasks.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the background tasks and what they post to the main thread, until none is left. */
	void finishTasks() {
		do {
			// Main-thread work runs first, so tasks it queues are there for runAll. The loop ends
			// only after a pass runs no task, because work posted back by a finished task may
			// start another.
			shadowOf(Looper.getMainLooper()).idle();
		} while (tasks.runAll() > 0);
	}

	<T extends Activity> T open(Class<T> screen, Intent intent) {
		// setClass points the intent at the screen. setup takes the activity through create, start
		// and resume before its tasks are run.
		T activity = Robolectric.buildActivity(screen, intent.setClass(app, screen)).setup().get();
		finishTasks();
		return activity;
	}

	<T extends Activity> T openModule(Class<T> screen, String moduleId) {
		// The screens read their module from the "ModuleID" extra.
		return open(screen, new Intent().putExtra("ModuleID", moduleId));
	}

	/** Opens the screen that the given one started last, as the system would. */
	Activity follow(Activity from) throws ClassNotFoundException {
		// getNextStartedActivity removes the intent it returns, so each started screen can be
		// followed once. If nothing was started, next is null and this fails.
		Intent next = shadowOf(from).getNextStartedActivity();
		return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
	}

	void goOffline() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
	}

	void placeDevice(double latitude, double longitude) {
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// GPS is turned on with a last known position, which GPSTracker's constructor reads first.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	/** Taps a button of the dialog that is showing, and lets what it starts run. */
	void answer(int button) {
		// Precondition: a dialog is showing, otherwise shownDialog gives null. button is one of
		// AlertDialog's BUTTON_ constants.
		shownDialog().getButton(button).performClick();
		finishTasks();
	}

	static AlertDialog shownDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Robolectric still reports the latest dialog after it is dismissed; isShowing filters
		// that out.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}
}
