/*
 * Shows a module's catalogue: an HTML description in a WebView above a list of products, each with
 * a name, a cover thumbnail and its photo records. onCreate checks connectivity and the module's
 * update status (category "3") and then starts GetContent or shows a retry dialog. GetContent
 * fetches or reads two documents, a description object and the product records, and updates or
 * stores both together. It rewrites image paths and font sizes in the description and flattens the
 * products of every record into MainDetails. On the UI thread it loads the HTML and attaches a
 * GalleryListAdapter.
 */
package com.peltalin.xpresspoint;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryListActivity extends Activity {

	ListView gv;
	WebView content;
	ProgressDialog pDialog;
	JSONArray photo, prods, jarray;
	/**
	 * jsonStr holds the description document and json2 the product records. new_desc is the
	 * description after the image-path rewrite, and font_desc is the result after font scaling,
	 * which is the text the WebView loads.
	 */
	String cover, jsonStr, json2, new_desc, font_desc; 
	DatabaseAdapter db;
	String value;
	ImageView header;
	ImageLoader imageLoader = ImageLoader.getInstance();
    SharedPreferences prefs = null;
    
	/**
	 * Service request type and database key for the product records.
	 */
	private static final String TAG_records = "app_catalog_all_products";
	/**
	 * Serves as the service type and database key for the description document, and also as the
	 * prefix of the first-launch flag.
	 */
	private static final String TAG_types = "app_catalog";
	private static final String TAG_description = "Description";
	private static final String TAG_productrecords = "Product_Records";
	private static final String TAG_ModuleID = "ModuleID";
	
	String moduleid;
	String name, desc;
	
	ArrayList<MainDetails> details;
	DisplayImageOptions options;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_gallery_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar);
		TextView title = (TextView) findViewById(R.id.titlebar);
		title.setText(R.string.title_activity_gallery);
		prefs = getSharedPreferences("com.peltalin.xpresspoint", Context.MODE_PRIVATE);
		
		db = new DatabaseAdapter(this);
		connection_detector = new ConnectionDetector(this);
		isInternetPresent = connection_detector.isConnectingToInternet();
		gv = (ListView) findViewById(R.id.listView1);
		content = (WebView) findViewById(R.id.webView1);
		header = (ImageView) findViewById(R.id.imageView1);
		
		moduleid = getIntent().getStringExtra(TAG_ModuleID);
		// Read once per activity instance, and GetContent compares against this value.
		value = db.getUpdateStatus("3", moduleid);
		
		// Offline blocks loading only with no stored copy or a pending update; otherwise
		// GetContent reads the database.
		if((!isInternetPresent && isFirstLaunch()) || (!isInternetPresent && value.equals("1"))){
			alertDialog("Alert", "No internet connection. Please turn on your internet connection and try again.");
		}else{
			new GetContent().execute();
		}
	}
	
	/**
	 * The flag stays true until both documents have been stored once.
	 */
	private boolean isFirstLaunch(){
		return prefs.getBoolean(TAG_types+moduleid, true);
	}
	
	public void alertDialog(String title, String message){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);        
      	alertDialog.setTitle(title);      
      	alertDialog.setCancelable(false);
      	alertDialog.setMessage(message);
      	alertDialog.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
          	public void onClick(DialogInterface dialog, int which) {
          		// recreate re-runs onCreate, so connectivity and status are checked again.
          		recreate();
          		}
      		});
      	
      	alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
  			@Override
  			public void onClick(DialogInterface arg0, int arg1) {
				// When nothing is stored, Cancel leaves the page. Otherwise GetContent runs with
				// the saved offline reading and shows the stored copies.
				if (isFirstLaunch()) {
					finish();
				} else {
					new GetContent().execute();
				}
  			}
  		});
      	
      	alertDialog.show();
	}
	
	private class GetContent extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
	        pDialog = new ProgressDialog(GalleryListActivity.this);
			pDialog.setMessage("Loading...");
			pDialog.setCancelable(false);
			pDialog.show();
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
			ServiceHandler sh = new ServiceHandler();
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("type", TAG_types));
			params.add(new BasicNameValuePair("id", moduleid));
			
			// A second handler and parameter list request the product records alongside the
			// description.
			ServiceHandler sh2 = new ServiceHandler();
			List<NameValuePair> params2 = new ArrayList<NameValuePair>();
			params2.add(new BasicNameValuePair("type", TAG_records));
			params2.add(new BasicNameValuePair("id", moduleid));
			
			if(isFirstLaunch() == true){
				jsonStr = sh.makeServiceCall("GET", params);
				json2 = sh2.makeServiceCall("GET", params2);
				
				if(value.equals("1")){
					db.deleteModule("3", moduleid);
				}
				
				// Both documents are stored and the flag is cleared only when both fetches return
				// non-null. If either fails, the next visit still counts as a first launch.
				if(jsonStr != null && json2 != null){
					db.insertJson(jsonStr, TAG_types, moduleid);
					db.insertJson(json2, TAG_records, moduleid);
					
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean(TAG_types+moduleid, false);
					editor.commit();
				}
			}else{
				if(value.equals("1")){
					if(isInternetPresent == true){
						jsonStr = sh.makeServiceCall("GET", params);
						json2 = sh2.makeServiceCall("GET", params2);
						// The stored copies and status change only when both refetches succeed;
						// otherwise the stored copies are shown.
						if(jsonStr != null && json2 != null){
							db.updateModule(jsonStr, TAG_types, moduleid);
							db.updateModule(json2, TAG_records, moduleid);
							db.deleteModule("3", moduleid);
						}else{
							jsonStr = db.getJson(TAG_types, moduleid);
							json2 = db.getJson(TAG_records, moduleid);
						}
					}else{
						jsonStr = db.getJson(TAG_types, moduleid);
						json2 = db.getJson(TAG_records, moduleid);
					}
				}else{
					jsonStr = db.getJson(TAG_types, moduleid);
					json2 = db.getJson(TAG_records, moduleid);
				}
			}
			
			if(jsonStr != null && !jsonStr.equals("")){
				try {
					JSONObject jsonOb = new JSONObject(jsonStr);
					// HTML entities in the description are decoded before the markup is rewritten.
					desc = DecodeEntity.decodeEntities(jsonOb.getString(TAG_description));
					
					if (desc.contains("img src=\"")){
					    new_desc = desc.replace("img src=\"", "img src=\"file:///android_res/drawable/");
					}else{
						new_desc = desc;
					}
					
					// scale the inline font size to the screen width bucket tagged on the header view
					if(new_desc.contains("font-size:")){
						// Only the exact text font-size:12px is replaced. For example, a header
						// tag of "480dp" turns it into font-size:16px.
						if(header.getTag().equals("320dp")){
			    			font_desc = new_desc.replace("font-size:12px", "font-size:14px");
			    		}else if(header.getTag().equals("480dp")){
			    			font_desc = new_desc.replace("font-size:12px", "font-size:16px");
			    		}else if(header.getTag().equals("600dp")){
			    			font_desc = new_desc.replace("font-size:12px", "font-size:19px");
			    		}else if(header.getTag().equals("720dp")){
			    			font_desc = new_desc.replace("font-size:12px", "font-size:23px");
			    		}
					}else{
				    	font_desc = new_desc;
				    }
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				Log.e("ServiceHandler", "Couldn't get any data from the url");
			}
			
			details = new ArrayList<MainDetails>();
			
			if(json2 != null && !json2.equals("")){
				try {
					jarray = new JSONArray(json2);
					
					for(int i = 0; i < jarray.length(); i++){
						JSONObject c = jarray.getJSONObject(i);
						// Each top-level record holds a Product_Records array, and the products of
						// all records are added to one list in order.
						prods = c.getJSONArray(TAG_productrecords);
						
						for(int j = 0; j < prods.length(); j++){
							JSONObject js = prods.getJSONObject(j);
							// Product names are entity-decoded for display in the list.
							String Tname = DecodeEntity.decodeEntities(js.getString("Name"));
							photo = js.getJSONArray("Photo_Records");

							// The icon uses the first photo's FilenameT, and none without photos.
							// The whole photo array stays on the item.
							if(photo.length() != 0){
								JSONObject obj = photo.getJSONObject(0);
								cover = "http://www.photo-server.example/liveview/"+obj.getString("FilenameT");
							}else{
								cover = null;
							}
			        		
			        		MainDetails cd = new MainDetails();
			        		cd.setName(Tname);
			        		// The full photo array goes with the item, for use beyond the cover
			        		// thumbnail.
			        		cd.setJsonArray(photo);
			        		cd.setIcon(cover);
			        		details.add(cd);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				Log.e("ServiceHandler", "Couldn't get any data from the url");
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (pDialog.isShowing()){
	            pDialog.dismiss();
	        }
			
			// The error dialog depends on the product document alone; a missing description by
			// itself does not stop the list from showing.
			if(json2 == null || json2.equals("")) {
				Alert.alertDialog("Error", "No information for this page. We are working on it.", GalleryListActivity.this);
			}else{
				content.loadDataWithBaseURL(null, font_desc, "text/html", "UTF-8", null);
				
				// The adapter receives the list built in doInBackground.
				gv.setAdapter(new GalleryListAdapter(GalleryListActivity.this, details));
			}
		}
	}
	/**
	 * Assigned in onCreate and read by GetContent when it decides whether to refetch.
	 */
	ConnectionDetector connection_detector;
	Boolean isInternetPresent;
}
