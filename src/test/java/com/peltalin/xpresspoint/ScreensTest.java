/*
 * Opens each content screen on its module's reply from the test server. It checks what the screen
 * shows and which intents its taps start. The static helpers read a screen's page, a text view or
 * the pager's page count, and OfflineTest uses them too. Rows written here through storeOffice and
 * updateModule are what the headquarter screen shows on the next visit.
 */
package com.peltalin.xpresspoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.peltalin.xpresspoint.utility.DatabaseAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ScreensTest extends AppTestBase {

	static String page(Activity screen) {
		// The page is the data last passed to loadDataWithBaseURL on webView1: HTML markup, not
		// rendered text.
		return shadowOf((WebView) screen.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data;
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static int pages(Activity screen) {
		// Counts the pages in the pager's adapter, not the pages drawn.
		return ((ViewPager) screen.findViewById(R.id.gallery_pager)).getAdapter().getCount();
	}

	@Test
	public void infoShowsThePageDecodedAndScaled() {
		InfoActivity info = openModule(InfoActivity.class, "7");

		assertEquals("Info", text(info, R.id.titlebar));
		// The heading arrives decoded, and the default width bucket gives 14px text.
		assertTrue(page(info).startsWith("<h3>Fuel & more</h3><p style=\"font-size:14px\">"));
	}

	@Test
	public void networkPointsImagesAtTheBundledDrawables() {
		String page = page(openModule(NetworkActivity.class, "8"));

		assertTrue(page.contains("<img src=\"file:///android_res/drawable/map_mark.png\">"));
		assertTrue(page.contains("font-size:14px"));
	}

	@Test
	public void fontSizeFollowsTheDevicesWidthBucket() {
		// Each row holds a qualifier and the font size expected with it; the empty qualifier is
		// the default device.
		String[][] buckets = { { "", "14px" }, { "sw480dp", "16px" }, { "sw600dp", "19px" }, { "sw720dp", "23px" } };
		for (String[] bucket : buckets) {
			// setQualifiers applies to screens built after it, so each size needs a fresh
			// openModule.
			RuntimeEnvironment.setQualifiers(bucket[0]);
			assertTrue(bucket[0], page(openModule(InfoActivity.class, "7")).contains("font-size:" + bucket[1]));
		}
	}

	@Test
	public void pageWithoutInformationGivesTheNoInformationAlert() {
		String noInformation = "No information for this page. We are working on it.";
		// Module 99 has no page on the server, so the screen shows the alert instead of a page.
		openModule(InfoActivity.class, "99");
		assertEquals(noInformation, shadowOf(shownDialog()).getMessage().toString());

		// A stored headquarter reply with no record, and one whose record lacks fields.
		storeOffice("[]");
		// An empty record list and a record holding only a Name both count as no information.
		for (String json : new String[] { "[]", "[{\"Name\":\"Office\"}]" }) {
			new DatabaseAdapter(app).updateModule(json, "app_branch_records", "6");
			openModule(HeadquaterActivity.class, "6");
			assertEquals(noInformation, shadowOf(shownDialog()).getMessage().toString());
		}
	}

	/**
	 * Inserts the headquarter row that the tests' updateModule calls then overwrite, and sets the
	 * app_shop6 preference to false.
	 */
	void storeOffice(String json) {
		new DatabaseAdapter(app).insertJson(json, "app_branch_records", "6");
		app.getSharedPreferences("com.peltalin.xpresspoint", Context.MODE_PRIVATE).edit()
				.putBoolean("app_shop6", false).commit();
	}

	@Test
	public void headquarterShowsTheFirstBranchAndItsTapsOpenMapDialerMailAndBrowser() {
		HeadquaterActivity office = openModule(HeadquaterActivity.class, "6");

		assertEquals("1 Main Road, Central City", text(office, R.id.address));
		assertEquals("0312345678", text(office, R.id.contact));
		assertEquals("0312345679", text(office, R.id.fax));
		assertEquals("office@stations.example", text(office, R.id.email));
		assertEquals("www.stations.example", text(office, R.id.website));

		// The address tap passes the branch to StationDetailsActivity, carrying the phone in the
		// "open" extra and the email in "fuel".
		office.findViewById(R.id.address).performClick();
		Intent map = shadowOf(office).getNextStartedActivity();
		assertEquals(StationDetailsActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("Head Office", map.getStringExtra("name"));
		assertEquals("3.1390", map.getStringExtra("latitude"));
		assertEquals("0312345678", map.getStringExtra("open"));
		assertEquals("office@stations.example", map.getStringExtra("fuel"));

		office.findViewById(R.id.contact).performClick();
		assertEquals("tel:0312345678", shadowOf(office).getNextStartedActivity().getDataString());
		office.findViewById(R.id.email).performClick();
		// An email tap goes through a chooser.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(office).getNextStartedActivity().getAction());
		office.findViewById(R.id.website).performClick();
		assertEquals("http://www.stations.example", shadowOf(office).getNextStartedActivity().getDataString());
	}

	@Test
	public void headquarterHidesEmptyFieldsWithTheirTitles() {
		storeOffice("[]");
		// The fax part may be empty or missing.
		for (String tel : new String[] { "0312345678#", "0312345678" }) {
			// The phone shows the same with and without the trailing '#'. Each hidden field takes
			// its title label with it, while the phone's title stays visible.
			new DatabaseAdapter(app).updateModule("[{\"Name\":\"Office\",\"Address\":\"1 Main Road\",\"Latitude\":\"3.1\","
					+ "\"Longtitude\":\"101.6\",\"Tel\":\"" + tel + "\",\"Email\":\"\",\"Website\":\"\",\"Filename\":\"office.png\"}]",
					"app_branch_records", "6");

			HeadquaterActivity office = openModule(HeadquaterActivity.class, "6");

			assertEquals("0312345678", text(office, R.id.contact));
			for (int id : new int[] { R.id.fax, R.id.faxTitle, R.id.email, R.id.emailTitle, R.id.website, R.id.websiteTitle })
				assertEquals(View.GONE, office.findViewById(id).getVisibility());
			assertEquals(View.VISIBLE, office.findViewById(R.id.contactTitle).getVisibility());
		}
	}

	@Test
	public void promotionsAndAwardsPageThroughTheirImages() {
		Activity promotion = openModule(PromotionActivity.class, "2");
		Activity award = openModule(AwardActivity.class, "12");

		// The promotion reply has three images and the award reply two; OfflineTest expects the
		// same counts.
		assertEquals(3, pages(promotion));
		assertEquals(2, pages(award));
	}

	@Test
	public void catalogueShowsItsDescriptionAboveEveryProduct() {
		GalleryListActivity catalogue = openModule(GalleryListActivity.class, "7");

		// The catalogue's description page sits on the same screen as the product list.
		assertTrue(page(catalogue).contains("Trade in your points"));
		ListView products = catalogue.findViewById(R.id.listView1);
		assertEquals(3, products.getAdapter().getCount());
		// The rows hold MainDetails items, and cover holds the photo URL given through setIcon.
		MainDetails oil = (MainDetails) products.getAdapter().getItem(0);
		assertEquals("Engine oil", oil.name);
		assertEquals("http://www.photo-server.example/liveview/oil.png", oil.cover);
		// getView with no recycled row builds row 2 through GalleryListAdapter, whose name view
		// shows the product name.
		View row = products.getAdapter().getView(2, null, products);
		assertEquals("Coffee mug", ((TextView) row.findViewById(R.id.name)).getText().toString());
	}
}
