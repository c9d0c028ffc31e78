/*
 * Shows one information page for a module by loading its HTML description into a WebView. A
 * background task takes the page JSON from the server or from the local database, points image
 * sources at bundled drawables and scales the inline font size to the screen, then shows the
 * result or an error dialog. Two markers choose the source: a shared-preferences flag keyed by
 * "app_page" plus the module id that stays true until a reply is stored, and the database update
 * status for section "1", where "1" means a refresh is due.
 */
package com.peltalin.xpresspoint;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltalin.xpresspoint.utility.Alert;
import com.peltalin.xpresspoint.utility.ConnectionDetector;
import com.peltalin.xpresspoint.utility.DatabaseAdapter;
import com.peltalin.xpresspoint.utility.DecodeEntity;
import com.peltalin.xpresspoint.utility.ServiceHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoActivity extends Activity 
{

	private static final String TAG_ModuleID = "ModuleID";
	/**
	 * Used as the request type, as the database key for the cached JSON and as the prefix of the
	 * first-launch preference key.
	 */
	private static final String TAG_types = "app_page";
	String moduleid;
	private static final String TAG_NAME = "Name";
	private static final String TAG_DESC = "Description";
	String name;
	String desc;
	String new_desc;
	String font_desc;
	/**
	 * Filled by doInBackground and read by onPostExecute; setting it to null is how a parse
	 * failure reaches the error branch.
	 */
	String jsonStr = null;
	SharedPreferences.Editor editor;
	ProgressDialog pDialog;
	WebView content;
	Boolean isInternetPresent;
	ConnectionDetector connection_detector;
	DatabaseAdapter db;
	ImageLoader imageLoader = ImageLoader.getInstance();
	SharedPreferences prefs = null;
	DisplayImageOptions options;
	ImageView header;
	String value;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_info);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar);

		TextView thisTitle = (TextView) findViewById(R.id.titlebar);
		thisTitle.setText(R.string.title_activity_info);
		prefs = getSharedPreferences("com.peltalin.xpresspoint", Context.MODE_PRIVATE);
		editor = prefs.edit();
		db = new DatabaseAdapter(this);
		connection_detector = new ConnectionDetector(this);
		isInternetPresent = connection_detector.isConnectingToInternet();

		//Recevie the data from the previous page
		Intent i = getIntent();
		moduleid = i.getStringExtra(TAG_ModuleID);
		// Only the exact string "1" counts as a pending refresh; any other value makes the task
		// read the cached copy.
		value = db.getUpdateStatus("1",moduleid);

		//Web View
		content = (WebView)findViewById(R.id.webView1);

		//Header image; its tag tells the screen width bucket
		header = (ImageView) findViewById(R.id.imageView1);

		// Going offline is a problem only when there is nothing cached yet or a refresh is
		// pending. For example, offline with the flag cleared and status "0" still starts the
		// task, which then reads the database.
		if((!isInternetPresent && isFirstLaunch()) || (!isInternetPresent && value.equals("1")))
		{
			alertDialog("Alert", "No internet connection. Please turn on your internet connection and try again.");
		}
		else
		{
			new GetContent().execute();
		}
	}
	
	//To check is that the first time to launch this module or not
	private boolean isFirstLaunch() 
	{
		// With no stored flag the default true applies, so a module that has never been fetched
		// counts as a first launch.
		return prefs.getBoolean(TAG_types+moduleid, true);
	}
	
	//To create alert dialog
	public void alertDialog(String title, String message)
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(title);
		alertDialog.setCancelable(false);
		alertDialog.setMessage(message);

		alertDialog.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Recreating the activity runs onCreate again, which checks the connection and the
				// markers anew.
				recreate();
			}
		});

		alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// On a first launch nothing is cached, so the screen closes; otherwise the task
				// still runs, and because isInternetPresent is false it shows the cached copy.
				if(isFirstLaunch())
				{
					finish();
				}
				else
				{
					new GetContent().execute();
				}
			}
		});

		
		alertDialog.show();
	}

	
 // ************* Start of the GetContent class *********************************
    
	private class GetContent extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();

			// Showing progress dialog
			pDialog = new ProgressDialog(InfoActivity.this);
			pDialog.setMessage("Loading...");
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected Void doInBackground(Void... arg0) 
		{
			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();

			// Making a request to url and getting response
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("type", TAG_types));
			params.add(new BasicNameValuePair("id", moduleid));

			// The first launch always asks the server, a pending refresh asks it only when online,
			// and every other case reads the cache.
			if(isFirstLaunch())
			{
				jsonStr = sh.makeServiceCall("GET", params);
				
				if(value.equals("1"))
				{
					db.deleteModule("1",moduleid);
				}

				// The flag is cleared only after a non-null reply is stored, so a failed first
				// fetch is tried again on the next open.
				if(jsonStr != null)
				{
					db.insertJson(jsonStr, TAG_types, moduleid);

					//To store the status for the first time launch
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean(TAG_types+moduleid, false);
					editor.commit();
				}
			}
			else if(value.equals("1"))
			{
				if(isInternetPresent)
				{
					jsonStr = sh.makeServiceCall("GET", params);
					
					if(jsonStr != null)
					{
						// The cached row and the update marker are replaced only when the server
						// answered, so later opens read the new copy.
						db.updateModule(jsonStr, TAG_types, moduleid);
						db.deleteModule("1",moduleid);
					}
					else
					{
						// A failed refresh shows the cached copy.
						jsonStr = db.getJson(TAG_types, moduleid);
					}
				}
				else
				{
					jsonStr = db.getJson(TAG_types, moduleid);
				}
			}
			else
			{
				jsonStr = db.getJson(TAG_types, moduleid);
			}
			
			// A null or empty string, whether it comes from a failed call or an empty cache, skips
			// parsing and leads to the error dialog.
			if (jsonStr != null && !jsonStr.equals("")) 
			{

				try 
				{
					JSONObject jsonObj = new JSONObject(jsonStr);

					name = DecodeEntity.decodeEntities(jsonObj.getString(TAG_NAME));
					desc = DecodeEntity.decodeEntities( jsonObj.getString(TAG_DESC));
					
					//Point image sources to the bundled drawable resources
					if(desc.contains("img src=\""))
					{
						new_desc = desc.replace("img src=\"", "img src=\"file:///android_res/drawable/");
					}
					else
					{
						new_desc = desc;
					}

					if(new_desc.contains("font-size:"))
					{
						// The header image's tag names the layout's width bucket. For example, a
						// tag of "480dp" turns each "font-size:12px" into "font-size:16px"; other
						// font sizes are left as they are.
						if(header.getTag().equals("320dp"))
						{
							font_desc = new_desc.replace("font-size:12px", "font-size:14px");
						}
						else if(header.getTag().equals("480dp"))
						{
							font_desc = new_desc.replace("font-size:12px", "font-size:16px");
						}
						else if(header.getTag().equals("600dp"))
						{
							font_desc = new_desc.replace("font-size:12px", "font-size:19px");
						}
						else if(header.getTag().equals("720dp"))
						{
							font_desc = new_desc.replace("font-size:12px", "font-size:23px");
						}

					}
					else
					{
						font_desc = new_desc;
					}

				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
					// A malformed page shows the error instead of a blank page.
					jsonStr = null;
				}

			} 
			else 
			{
				Log.e("ServiceHandler", "Couldn't get any data from the url");
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);

			// Dismiss the progress dialog
			if (pDialog.isShowing())
				pDialog.dismiss();

			if (jsonStr != null && !jsonStr.equals(""))
			{
				content.loadDataWithBaseURL(null, font_desc, "text/html", "UTF-8", null);
              
			} 
			else 
			{
				// Shown for a failed call, an empty cache or a page that did not parse.
				Alert.alertDialog("Error", "No information for this page. We are working on it.",
						InfoActivity.this);

			}
		}
	}
    // ************* End of the GetContent class *********************************

}
