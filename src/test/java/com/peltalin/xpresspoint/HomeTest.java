/*
 * The first test stores the settings reply the way the splash does and opens the home screen
 * directly. It checks that each tile starts the expected screen with its ModuleID, and that the
 * enquiry tile passes on the contacts from those settings. The second test opens the enquiry
 * screen with those contacts as extras and checks the intents started by its three buttons.
 */
package com.peltalin.xpresspoint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.peltalin.xpresspoint.utility.DatabaseAdapter;
import com.peltalin.xpresspoint.utility.ServiceHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

public class HomeTest extends AppTestBase {

	@Test
	public void tilesOpenTheModulesAndEnquiryGetsTheStoredContacts() {
		// What the splash stores on its first launch
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The settings reply for app_content id 4 is fetched from the test server. It must be
		// stored before MainActivity opens, since the enquiry tile's extras come from it.
		params.add(new BasicNameValuePair("type", "app_content"));
		params.add(new BasicNameValuePair("id", "4"));
		new DatabaseAdapter(app).insertSetting(new ServiceHandler().makeServiceCall("GET", params), "app_content");
		MainActivity home = open(MainActivity.class, new Intent());

		// Each row holds the tile view, the expected screen and the ModuleID. info_img and
		// tukar_img both send "7" to different screens, so class and id are checked together.
		Object[][] tiles = { { R.id.info_img, InfoActivity.class, "7" },
				{ R.id.office_img, HeadquaterActivity.class, "6" },
				{ R.id.promo_img, PromotionActivity.class, "2" },
				{ R.id.locator_img, StationActivity.class, "5" },
				{ R.id.network_img, NetworkActivity.class, "8" },
				{ R.id.tukar_img, GalleryListActivity.class, "7" },
				{ R.id.award_img, AwardActivity.class, "12" } };
		for (Object[] tile : tiles) {
			home.findViewById((Integer) tile[0]).performClick();
			// Each click is checked before the next one, since getNextStartedActivity takes the
			// intents off one at a time.
			Intent started = shadowOf(home).getNextStartedActivity();
			assertEquals(((Class<?>) tile[1]).getName(), started.getComponent().getClassName());
			assertEquals(tile[2], started.getStringExtra("ModuleID"));
		}

		// The enquiry tile passes the stored phone, mail and website as the tel, mail and website
		// extras.
		home.findViewById(R.id.enquiry_img).performClick();
		Intent enquiry = shadowOf(home).getNextStartedActivity();
		assertArrayEquals(new String[] { "0312345678", "info@stations.example", "www.stations.example" },
				new String[] { enquiry.getStringExtra("tel"), enquiry.getStringExtra("mail"),
						enquiry.getStringExtra("website") });
	}

	@Test
	public void enquiryDialsMailsAndBrowses() {
		EnquiryActivity enquiry = open(EnquiryActivity.class, new Intent().putExtra("tel", "0312345678")
				.putExtra("mail", "info@stations.example").putExtra("website", "www.stations.example"));

		enquiry.findViewById(R.id.call_button).performClick();
		Intent dial = shadowOf(enquiry).getNextStartedActivity();
		// ACTION_DIAL with a tel: URI opens the dialer without placing the call.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0312345678", dial.getDataString());

		enquiry.findViewById(R.id.email_button).performClick();
		// The mail button starts a chooser. The mail intent sits inside it as EXTRA_INTENT, with
		// the address as a one-element array.
		Intent mail = shadowOf(enquiry).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "info@stations.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		enquiry.findViewById(R.id.info_button).performClick();
		assertEquals("http://www.stations.example", shadowOf(enquiry).getNextStartedActivity().getDataString());
	}
}
