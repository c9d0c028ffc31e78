/*
 * Covers how the module screens behave when a fetch fails or the device is offline; the store's
 * update marks decide whether a screen fetches again. Most tests first open a screen once so its
 * reply is stored, then change the stored copy, the mark, the server or the network before the
 * next visit.
 */
package com.peltalin.xpresspoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContextWrapper;

import com.peltalin.xpresspoint.utility.DatabaseAdapter;

import java.io.IOException;

import org.junit.Test;

public class OfflineTest extends AppTestBase {

	@Test
	public void moduleIsFetchedAgainOnceMarkedUpdatedAndReadFromTheStoreOffline() {
		// The first visit stores the page. "1" is app_page's code, under which the page's update
		// mark is kept.
		openModule(InfoActivity.class, "7");
		DatabaseAdapter db = new DatabaseAdapter(app);
		String stored = "{\"Name\":\"Old\",\"Description\":\"stored copy\"}";
		db.updateModule(stored, "app_page", "7");
		db.insertUpdatedModule("1", "7");

		// With the mark set, the screen fetches again, shows the server's page instead of the
		// stored one and clears the mark.
		assertTrue(ScreensTest.page(openModule(InfoActivity.class, "7")).contains("A chain of stations"));
		assertEquals("0", db.getUpdateStatus("1", "7"));

		// A refresh that fails shows the stored copy and stays due.
		db.updateModule(stored, "app_page", "7");
		db.insertUpdatedModule("1", "7");
		// Stopping the server makes the call fail while the device still counts as online.
		server.stop();
		assertEquals("stored copy", ScreensTest.page(openModule(InfoActivity.class, "7")));
		assertEquals("1", db.getUpdateStatus("1", "7"));

		// With no mark and no network, the stored copy is shown without any dialog.
		db.deleteModule("1", "7");
		goOffline();
		assertEquals("stored copy", ScreensTest.page(openModule(InfoActivity.class, "7")));
	}

	@Test
	public void aFailedFirstVisitIsFetchedOnTheNext() throws IOException {
		// Every visit fails while the server is down; the later visits must still fetch.
		server.stop();
		openModule(AwardActivity.class, "12");
		openModule(PromotionActivity.class, "2");
		openModule(HeadquaterActivity.class, "6");

		// startServer builds a new server on the same files, and the @After method stops this one.
		startServer();
		assertEquals(2, ScreensTest.pages(openModule(AwardActivity.class, "12")));
		assertEquals(3, ScreensTest.pages(openModule(PromotionActivity.class, "2")));
		assertEquals("0312345678", ScreensTest.text(openModule(HeadquaterActivity.class, "6"), R.id.contact));
	}

	@Test
	public void offlineWithoutAStoredCopyOffersRetryAndCancelCloses() {
		goOffline();
		// With no network and nothing stored, the screen shows the no-connection dialog; Cancel
		// finishes the screen.
		InfoActivity info = openModule(InfoActivity.class, "7");

		AlertDialog dialog = shownDialog();
		assertEquals("No internet connection. Please turn on your internet connection and try again.",
				shadowOf(dialog).getMessage().toString());
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(info.isFinishing());
	}

	@Test
	public void offlineWithAPendingUpdateRetriesOrCancelsToTheStoredCopy() {
		// The page is stored and then marked due, so the offline visit has both a stored copy and
		// a pending update.
		openModule(InfoActivity.class, "7");
		new DatabaseAdapter(app).insertUpdatedModule("1", "7");
		goOffline();
		InfoActivity info = openModule(InfoActivity.class, "7");

		// Retry opens a new InfoActivity, still offline, which shows its own dialog. That activity
		// is reached through the dialog's context.
		answer(AlertDialog.BUTTON_POSITIVE);
		AlertDialog again = shownDialog();
		InfoActivity retried = (InfoActivity) ((ContextWrapper) again.getContext()).getBaseContext();
		assertTrue(retried != info);
		assertEquals("Alert", shadowOf(again).getTitle().toString());

		// Cancelling on the retried screen keeps it open on the stored copy.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(retried.isFinishing());
		assertTrue(ScreensTest.page(retried).contains("A chain of stations"));
	}
}
