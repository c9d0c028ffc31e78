/*
 * Shows the network information page for the module ID passed in the intent, rendering its HTML in
 * a WebView. onCreate checks connectivity and the stored update status. If the device is offline
 * and there is either no cached copy or a pending update, it shows a Retry/Cancel dialog;
 * otherwise it starts GetContent. GetContent fetches from the server or reads the local database,
 * caches what it fetched, and rewrites image paths and font sizes in the Description HTML.
 * onPostExecute then loads that HTML, or shows an error alert if nothing usable came back. A
 * SharedPreferences flag per page records whether content has been stored yet.
 */
package com.peltalin.xpresspoint;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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

public class NetworkActivity extends Activity {
	
	DatabaseAdapter db;

	ConnectionDetector connection_detector;
	
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	
	/**
	 * Holds one boolean per page, keyed by app_page plus the module ID, that stays true until a
	 * fetched copy is first stored.
	 */
	SharedPreferences prefs = null;
	private static final String TAG_DESC = "Description";
	private static final String TAG_ModuleID = "ModuleID";
	private static final String TAG_types = "app_page";
	
	SharedPreferences.Editor editor;
	
	ProgressDialog pDialog;
	
	/**
	 * value is this module's update status from the database; "1" means a newer copy should be
	 * fetched.
	 */
	String jsonStr,value;
	String desc,new_desc,font_desc;
	
	Boolean isInternetPresent;
	
	WebView view;
	ImageView header;
	
	String title1,title2,title3,title4;
	String moduleid;
	String desc1,desc2,name;
	String content1,content2,content3,content4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
		setContentView(R.layout.activity_network);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar);
		TextView titleView = (TextView)findViewById(R.id.titlebar);
		titleView.setText(R.string.title_activity_network);
		
		prefs = getSharedPreferences("com.peltalin.xpresspoint", MODE_PRIVATE);
		editor = prefs.edit();
		db = new DatabaseAdapter(this);
		connection_detector = new ConnectionDetector(NetworkActivity.this);
		// Connectivity is sampled once here; Retry recreates the activity so it is checked again.
		isInternetPresent = connection_detector.isConnectingToInternet();
		
		Intent intent1 = getIntent();
		moduleid = intent1.getStringExtra(TAG_ModuleID);
		
		// Read before the connectivity check, since both that check and doInBackground branch on
		// it.
		value = db.getUpdateStatus("1",moduleid);
		view = (WebView) findViewById(R.id.webView1);
		header = (ImageView) findViewById(R.id.imageView1);
		
		// Blocks loading only when offline and there is no cached copy yet, or the cached copy is
		// due for an update.
		if ((!isInternetPresent && isFirstLaunch()) || (!isInternetPresent && value.equals("1")) ) 
		{
			alertDialog("Alert", "No internet connection. Please turn on your internet connection and try again.");
		}
		else 
		{
			new GetContent().execute();

		}
	}
	
	private boolean isFirstLaunch()
	{
		// For module "8" the key is "app_page8"; an absent key counts as a first launch.
		return prefs.getBoolean((TAG_types + moduleid), true);
	}
	
	public void alertDialog(String title, String message)
	{
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(NetworkActivity.this);
			alertDialog.setTitle(title);
			alertDialog.setCancelable(false);
			alertDialog.setMessage(message);
			alertDialog.setPositiveButton("Retry", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					// Restarts the activity, so onCreate re-reads connectivity and update status.
					recreate();										        	
			    }
			});
			alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					// Without a cached copy there is nothing to show, so the screen closes;
					// otherwise the stored copy is loaded despite the pending update.
					if (isFirstLaunch()) 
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
	
	private class GetContent extends AsyncTask<Void, Void, Void> 
	{
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			pDialog = new ProgressDialog(NetworkActivity.this);
			pDialog.setMessage("Loading...");
			pDialog.setCancelable(false);
			pDialog.show();
		}
	 
		@Override
		protected Void doInBackground(Void... arg0) 
		{
			ServiceHandler sh = new ServiceHandler();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Sends type=app_page and id=module ID, matching the key used for the cache and
			// preferences.
			params.add( new BasicNameValuePair("type", TAG_types));
			params.add( new BasicNameValuePair("id", moduleid));
			
			// First launch: fetch, and on success store the copy and clear the flag; a null
			// response leaves the flag true so the next visit fetches again.
			if (isFirstLaunch()) 
			{	
			 	jsonStr = sh.makeServiceCall("GET", params);
			 	
			 	if (value.equals("1")) {
			 		
			 		// Clears the pending-update row, since this fresh fetch replaces any older
			 		// state.
			 		db.deleteModule("1", moduleid);
			 	}
			 
			 	if (jsonStr != null) 
			 	{	
			 	  db.insertJson(jsonStr, TAG_types, moduleid);
			 	  SharedPreferences.Editor editor = prefs.edit();
			 	  editor.putBoolean((TAG_types + moduleid), false);
			 	  editor.commit();
			 	}
			}
			 
			else 
			{
				// Later launches fetch only when an update is pending and the device is online;
				// every other case reads the cached copy.
				if (value.equals("1")){
					if (isInternetPresent) {
						
						jsonStr = sh.makeServiceCall("GET", params);
						
					if (jsonStr != null) {
						// The status row is deleted only after a successful update. A null
						// response leaves it set, so the fetch is retried; the stored copy is shown.
						db.updateModule(jsonStr, TAG_types, moduleid);
						db.deleteModule("1", moduleid);
							} else {
								jsonStr = db.getJson(TAG_types, moduleid);
							}
					
					}else {
						jsonStr = db.getJson(TAG_types, moduleid);
					}
				}else{
					jsonStr = db.getJson(TAG_types, moduleid);
				}
			}
			
			// An empty or null string skips parsing, and onPostExecute then shows the error alert.
			if (jsonStr != null && !(jsonStr.equals("")) ) 
			{
				try 
				{
				    JSONObject jsonObj = new JSONObject(jsonStr);
				   	
				    desc = DecodeEntity.decodeEntities(jsonObj.getString(TAG_DESC));
				    
				    if (desc.contains("img src=\"")) {
						
						new_desc = desc.replace("img src=\"", "img src=\"file:///android_res/drawable/");
					}else {
						new_desc = desc;
					}
				    if (new_desc.contains("font-size:")) {
				    	
				    	// The header's tag selects a scale for 12px text, e.g. a "480dp" tag turns
				    	// font-size:12px into font-size:16px.
				    	if (header.getTag().equals("320dp")) {
							
				    		font_desc = new_desc.replace("font-size:12px", "font-size:14px");
				    	
				    	} else if (header.getTag().equals("480dp")) {
						
				    		font_desc = new_desc.replace("font-size:12px", "font-size:16px");
				    	
				    	}else if (header.getTag().equals("600dp")) {
						
				    		font_desc = new_desc.replace("font-size:12px", "font-size:19px");
				    	} else if (header.getTag().equals("720dp")) {
						
				    		font_desc = new_desc.replace("font-size:12px", "font-size:23px");
						}
					} else {
						font_desc = new_desc;
					}
				    
				}  catch (JSONException e) 
					{
						e.printStackTrace();
						// A malformed page shows the error dialog instead of a blank page.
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
		    
		    // jsonStr and font_desc were set in doInBackground; AsyncTask makes them visible here
		    // on the UI thread.
		    if (jsonStr != null && !jsonStr.equals("")) {
		    	view.loadDataWithBaseURL(null, font_desc, "text/html", "UTF-8", null);
		    }
		    
		    else {
				// Also reached after a parse error, because the catch above resets jsonStr to
				// null.
				Alert.alertDialog("Error", "No information for this page. We are working on it." , NetworkActivity.this);
			}
	}
}
 }
