/*
 * Drives the splash screen through its launches. The first launch stores the settings and opens
 * home. A later launch asks which modules changed since the saved sync time and marks them due.
 * Offline, the splash either offers a reload or keeps the old sync time. The last test sends the
 * push broadcast to a running splash and checks the wake lock taken for it.
 */
package com.peltalin.xpresspoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import com.peltalin.xpresspoint.utility.DatabaseAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPowerManager;

public class SplashTest extends AppTestBase {

	@Test
	public void firstLaunchStoresTheSettingsAndOpensHome() throws Exception {
		SplashActivity splash = open(SplashActivity.class, new Intent());

		// The settings reply is stored under app_content before the splash moves on.
		assertTrue(new DatabaseAdapter(app).getJsonSetting("app_content").contains("\"ContactNo\":\"0312345678\""));
		// The splash finishes itself after starting MainActivity.
		assertTrue(splash.isFinishing());
		assertTrue(follow(splash) instanceof MainActivity);
	}

	@Test
	public void laterLaunchMarksTheModulesChangedSinceTheLastSyncAndRefreshesTheSettings() {
		open(SplashActivity.class, new Intent());
		DatabaseAdapter db = new DatabaseAdapter(app);
		// Overwriting the settings with "[]" lets the test see below that they were fetched again.
		db.updateSetting("[]", "app_content");
		// The last sync was long before the stand-in's data files were written.
		app.getSharedPreferences("com.peltalin.xpresspoint", Context.MODE_PRIVATE).edit()
				.putString("date", "1000").commit();

		open(SplashActivity.class, new Intent());

		// Each pair is a table code from replaceWord and a module id: page 7, shop 5, slider
		// holder 2, album 12 and catalogue 7 are all marked due.
		assertEquals("1", db.getUpdateStatus("1", "7"));
		assertEquals("1", db.getUpdateStatus("6", "5"));
		assertEquals("1", db.getUpdateStatus("8", "2"));
		assertEquals("1", db.getUpdateStatus("2", "12"));
		assertEquals("1", db.getUpdateStatus("3", "7"));
		// The settings are fetched during the launch, so their own mark is clear.
		assertEquals("0", db.getStatus("content"));
		assertTrue(db.getJsonSetting("app_content").contains("ContactNo"));
		// The saved time is in seconds since the epoch, as the comparison with currentTimeMillis()
		// / 1000 shows, and must be within 60 seconds of now.
		long saved = Long.parseLong(app.getSharedPreferences("com.peltalin.xpresspoint",
				Context.MODE_PRIVATE).getString("date", null));
		assertTrue(System.currentTimeMillis() / 1000 - saved < 60);

		// Offline the list can't be had, so the next launch still asks from the last sync.
		goOffline();
		open(SplashActivity.class, new Intent());
		// Offline the saved time is left as it was.
		assertEquals(String.valueOf(saved), app.getSharedPreferences("com.peltalin.xpresspoint",
				Context.MODE_PRIVATE).getString("date", null));
	}

	@Test
	public void firstLaunchOfflineOffersReloadAndIgnoresBack() {
		goOffline();
		SplashActivity splash = open(SplashActivity.class, new Intent());

		AlertDialog dialog = shownDialog();
		// The splash's message differs from the module screens' no-connection message.
		assertEquals("No internet connection", shadowOf(dialog).getMessage().toString());
		// Back does nothing while the dialog is up; the splash stays open.
		splash.onBackPressed();
		assertFalse(splash.isFinishing());

		// Reload finishes this splash and starts a new one.
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(splash.isFinishing());
		assertEquals(SplashActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pushMessageTakesAndReleasesAWakeLock() {
		// setup takes the splash through resume before the broadcast is sent.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

		splash.sendBroadcast(new Intent("com.peltalin.xpresspoint.DISPLAY_MESSAGE"));
		// Idling the main looper delivers the broadcast.
		shadowOf(Looper.getMainLooper()).idle();

		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertNotNull(lock);
		// A lock that exists but is no longer held was acquired and then released during handling.
		assertFalse(lock.isHeld());
	}
}
