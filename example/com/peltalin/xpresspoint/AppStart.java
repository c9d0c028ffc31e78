/*
 * start() drives the screens through AppTestBase's open and follow, which run each screen's
 * background tasks before returning. It hands every screen to show, which prints the class name,
 * the visible text and any dialog still showing. Each tap must start exactly one screen before
 * follow is called, because follow takes the next started intent off the tapped screen.
 * placeDevice has to come first, since GPSTracker reads the last known position only when it is
 * built.
 */
package com.peltalin.xpresspoint;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;

/**
 * The host's part of a run of the app: Robolectric, with the stand-in content server, launches
 * the launcher activity, follows the screens that the app opens and taps the home tiles, and
 * prints what each screen shows. Run it with the README's start command.
 */
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		// The device's position, for the station locator
		placeDevice(3.1390, 101.6869);

		// The intent is a launcher intent, as a real launch would give; open points it at
		// SplashActivity with setClass.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity splash = open(SplashActivity.class, launcher);
		show(splash);
		// The splash starts the home screen once its work is done. show returns its argument, so
		// the home screen is printed and kept in one step.
		Activity home = show(follow(splash));

		int[] tiles = { R.id.info_img, R.id.office_img, R.id.promo_img, R.id.locator_img,
				R.id.network_img, R.id.tukar_img, R.id.award_img, R.id.enquiry_img };
		// The same home activity is tapped each time, since follow builds each new screen
		// separately.
		for (int tile : tiles) {
			home.findViewById(tile).performClick();
			Activity screen = show(follow(home));
			// The headquarter's address tap starts one more screen, which is followed and printed
			// too.
			if (screen instanceof HeadquaterActivity) {
				screen.findViewById(R.id.address).performClick();
				show(follow(screen));
			} else if (screen instanceof StationActivity) {
				// Nearby is tapped before the list is printed. Row 0 is then built with getView
				// and tapped, so the list needs at least one station.
				screen.findViewById(R.id.btnNearby).performClick();
				ViewGroup list = screen.findViewById(R.id.listView1);
				show(screen);
				((AdapterView<?>) list).getAdapter().getView(0, null, list).performClick();
				Activity details = show(follow(screen));
				// The details screen's map fragment is found by R.id.map. Tapping the first child
				// of its view starts an activity whose data string is printed instead of being
				// followed.
				ViewGroup map = (ViewGroup) details.getFragmentManager().findFragmentById(R.id.map).getView();
				map.getChildAt(0).performClick();
				System.out.println("  opens " + shadowOf(details).getNextStartedActivity().getDataString());
			}
		}
	}

	/**
	 * Prints the class name, then the view tree from the decor view down, then the dialog.
	 * Returning the same screen lets a call be wrapped around follow.
	 */
	static Activity show(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
		// shownDialog gives the latest dialog only while it still shows, so a dismissed one is not
		// printed again.
		AlertDialog dialog = shownDialog();
		if (dialog != null)
			System.out.println("  [dialog] " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
		return screen;
	}

	/**
	 * Walks one view tree depth-first. The cases come in this order because WebView and
	 * AdapterView are ViewGroups too and buttons are TextViews; an earlier ViewGroup case would
	 * print their children instead.
	 */
	static void print(View view) {
		// A view that is invisible or gone is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		} else if (view instanceof TextView) {
			String text = ((TextView) view).getText().toString();
			// Empty text is left out, and line breaks print as " / ", so each text stays on one
			// line.
			if (!text.isEmpty())
				System.out.println("  " + text.replace("\n", " / "));
		} else if (view instanceof WebView) {
			// Assumes the WebView was filled through loadDataWithBaseURL; the raw HTML data is
			// printed, not rendered text.
			System.out.println("  [page] " + shadowOf((WebView) view).getLastLoadDataWithBaseURL().data);
		} else if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			// Rows come from the adapter for every index from 0 to getCount() - 1, not just the
			// laid-out children. A 3-item list therefore prints 3 rows even if some are off
			// screen.
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				print(list.getAdapter().getView(i, null, list));
		} else if (view instanceof ViewPager) {
			// A pager prints only its page count.
			System.out.println("  [pager] " + ((ViewPager) view).getAdapter().getCount() + " images");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
		}
	}
}
