/*
 * Checks the helper rules the screens rest on. These are how the store keeps modules, settings and
 * update marks apart, how server text is decoded and table names coded, and that a failed server
 * call gives null.
 */
package com.peltalin.xpresspoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.peltalin.xpresspoint.utility.DatabaseAdapter;
import com.peltalin.xpresspoint.utility.DecodeEntity;
import com.peltalin.xpresspoint.utility.ServiceHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

public class RulesTest extends AppTestBase {

	@Test
	public void storeKeepsModulesSettingsAndUpdateMarksApart() {
		DatabaseAdapter db = new DatabaseAdapter(app);
		// Rows are keyed by table and id: two ids of app_page are kept separately, and
		// updateModule changes only the one named.
		db.insertJson("[1]", "app_page", "7");
		db.insertJson("[2]", "app_page", "8");
		db.updateModule("[3]", "app_page", "8");
		assertEquals("[1]", db.getJson("app_page", "7"));
		assertEquals("[3]", db.getJson("app_page", "8"));
		// A module or setting that was never stored reads back as null.
		assertNull(db.getJson("app_page", "9"));
		assertNull(db.getJsonSetting("app_style"));

		db.insertSetting("{a}", "app_content");
		db.updateSetting("{b}", "app_content");
		assertEquals("{b}", db.getJsonSetting("app_content"));

		// Marks are kept per code and id. getUpdateStatus reads a module's mark, and getStatus
		// reads the mark of the settings code.
		db.insertUpdatedModule("1", "7");
		db.insertUpdatedModule("content", "4");
		assertEquals("1", db.getUpdateStatus("1", "7"));
		assertEquals("0", db.getUpdateStatus("1", "8"));
		// Any unmarked pair, including one with a null id, reads as "0" rather than null.
		assertEquals("0", db.getUpdateStatus("1", null));
		// deleteModule clears one module's mark; deleteExtra clears the settings code's mark.
		db.deleteModule("1", "7");
		db.deleteExtra("content");
		assertEquals("0", db.getUpdateStatus("1", "7"));
		assertEquals("0", db.getStatus("content"));
	}

	@Test
	public void serverTextIsDecodedAndTablesGetTheScreensCodes() {
		// One input covers every entity form. "&amp;lt;" must end as "&lt;", and "&copy;" must
		// stay as it is.
		assertEquals("<p class=\"a\">Fuel & more 'A'\u00a0&lt; &copy;</p>", DecodeEntity.decodeEntities(
				"&lt;p class=&quot;a&quot;&gt;Fuel &amp; more &#39;&#65;&#39;&nbsp;&amp;lt; &copy;&lt;/p&gt;"));

		// The five screen tables give their codes; any other name only loses a leading "app_".
		String[][] codes = { { "app_page", "1" }, { "app_album", "2" }, { "app_catalog", "3" }, { "app_shop", "6" },
				{ "app_slider_holder", "8" }, { "app_content", "content" }, { "email", "email" } };
		for (String[] code : codes)
			assertEquals(code[1], DecodeEntity.replaceWord(code[0]));
	}

	@Test
	public void failedCallGivesNull() {
		// With the server stopped the connection fails, and makeServiceCall returns null instead
		// of throwing.
		server.stop();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", "app_page"));
		params.add(new BasicNameValuePair("id", "7"));

		assertNull(new ServiceHandler().makeServiceCall("GET", params));
	}
}
