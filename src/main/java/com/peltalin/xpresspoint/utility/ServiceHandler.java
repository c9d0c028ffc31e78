/*
 * Builds a query string from the pairs and opens response.php under
 * AppPreferences.SERVER_BASE_URL. It reads the whole reply body into memory as UTF-8 text.
 */
package com.peltalin.xpresspoint.utility;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Calls the content server's response.php with the given parameters as its query.
 */
public class ServiceHandler {

	/**
	 * Returns the body of the reply, or null when the call fails.
	 */
	public String makeServiceCall(String method, List<NameValuePair> params) {
		// Any IOException, whether from building the URL, connecting or reading, ends in the catch
		// and gives null. RulesTest checks this with the server stopped.
		try {
			StringBuilder query = new StringBuilder();
			for (NameValuePair param : params) {
				// Pairs are joined with '&' in list order. An empty list leaves the query empty,
				// so the URL ends in "response.php?".
				if (query.length() > 0)
					query.append('&');
				// URLEncoder turns a space into "+" and escapes "&" and "=", so a name or value
				// can't split the query.
				query.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=');
				// A null value, such as the splash's datetime before the first sync, is sent empty.
				if (param.getValue() != null)
					query.append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}

			URL url = new URL(AppPreferences.SERVER_BASE_URL + "response.php?" + query);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			// method sets only the request verb; the parameters always travel in the URL, even for
			// POST.
			connection.setRequestMethod(method);

			// HttpURLConnection's getInputStream throws for a status of 400 or more, so such a
			// reply also gives null.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1)
				body.write(buffer, 0, n);
			in.close();
			// The body is decoded as UTF-8 whatever charset the reply declares.
			return body.toString("UTF-8");
		} catch (IOException e) {
			Log.e("ServiceHandler", "Call failed: " + e);
			return null;
		}
	}
}
