/*
 * Shows one module's photos in a swipeable pager with a dot indicator. onCreate reads the module
 * id from the intent, samples connectivity and the module's update status in the local database,
 * and then either shows a retry dialog or starts GetContent. GetContent fetches the photo list
 * from the service or reads the stored copy, depending on whether the module has been loaded
 * before and whether an update is pending, and builds one MainDetails per photo. Back on the UI
 * thread it hands that list to ImagePagerAdapter, which loads each page's image through the shared
 * ImageLoader.
 */
package com.peltalin.xpresspoint;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltalin.xpresspoint.utility.Alert;
import com.peltalin.xpresspoint.utility.ConnectionDetector;
import com.peltalin.xpresspoint.utility.DatabaseAdapter;
import com.peltalin.xpresspoint.utility.ServiceHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AwardActivity extends Activity {

	/**
	 * Images are cached on disk but not in memory, and are decoded as RGB_565 at two bytes per
	 * pixel; the pager adapter uses these options for every page.
	 */
	DisplayImageOptions options;
	ProgressDialog pDialog;
	/**
	 * Carries the fetched or stored text from the background thread to onPostExecute, where null
	 * or empty selects the error dialog.
	 */
	String json = null;
	DatabaseAdapter db;
	JSONArray jarray;
	/**
	 * Update status for category "2" and this module, where "1" means a pending update. It is read
	 * once in onCreate and is not re-read after GetContent deletes the status.
	 */
	String value;
	ImageLoader imageLoader = ImageLoader.getInstance();
    SharedPreferences prefs = null;
	
	/**
	 * Serves both as the service request type and as the database key for the stored photo list.
	 */
	private static final String TAG_records = "app_photo_records";
	/**
	 * Only a prefix for the per-module first-launch flag in prefs; it is never sent to the service
	 * here.
	 */
	private static final String TAG_types = "app_album";
	private static final String TAG_filename = "FileName";
	private static final String TAG_ModuleID = "ModuleID";
	
	/**
	 * Replaced on each GetContent run, and the pager adapter keeps a reference to this same list.
	 */
	ArrayList<MainDetails> details;
	
	ViewPager pager;
	PageIndicator mIndicator;
	
	String moduleid;
	String name, desc;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_award);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar);
		TextView title = (TextView) findViewById(R.id.titlebar);
		title.setText(R.string.title_activity_award);
		
		// Keys the database rows, the service request and the prefs flag for this page.
		moduleid = getIntent().getStringExtra(TAG_ModuleID);
		prefs = getSharedPreferences("com.peltalin.xpresspoint", Context.MODE_PRIVATE);
		
		db = new DatabaseAdapter(this);
		connection_detector = new ConnectionDetector(this);
		// Connectivity is checked once here, and GetContent reuses this value, including when the
		// Cancel button starts it.
		isInternetPresent = connection_detector.isConnectingToInternet();
		value = db.getUpdateStatus("2", moduleid);
		
		options = new DisplayImageOptions.Builder()
	    .cacheInMemory(false)
	    .cacheOnDisk(true)
	    .considerExifParams(true)
	    .bitmapConfig(Bitmap.Config.RGB_565)
	    .build();
		
		if(imageLoader.isInited() == false){
			ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
			imageLoader.init(config);
		}
		
		// Being offline blocks loading only when nothing is stored yet or the stored copy is
		// marked stale. For example, offline with the flag false and status "0" goes straight to
		// GetContent, which reads the database.
		if((!isInternetPresent && isFirstLaunch()) || (!isInternetPresent && value.equals("1"))){
			alertDialog("Alert", "No internet connection. Please turn on your internet connection and try again.");
		}else{
			new GetContent().execute();
		}
	}
	
	/**
	 * The flag defaults to true until a first non-null response is stored, so a module with no
	 * stored copy counts as a first launch. For moduleid "7" the key is "app_album7".
	 */
	private boolean isFirstLaunch(){
		return prefs.getBoolean(TAG_types+moduleid, true);
	}
	
	/**
	 * Retry recreates the activity so that onCreate checks connectivity and status again. Cancel
	 * closes the page when nothing is stored, and otherwise runs GetContent, which with no
	 * connection falls back to the stored copy.
	 */
	public void alertDialog(String title, String message){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);        
      	alertDialog.setTitle(title);      
      	alertDialog.setCancelable(false);
      	alertDialog.setMessage(message);
      	alertDialog.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
          	public void onClick(DialogInterface dialog, int which) {
          		recreate();
          		}
      		});
      	
      	alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
  			@Override
  			public void onClick(DialogInterface arg0, int arg1) {
				if (isFirstLaunch()) {
					finish();
				} else {
					new GetContent().execute();
				}
  			}
  		});
      	
      	alertDialog.show();
	}
	
	/**
	 * Shows a blocking progress dialog, loads and parses off the UI thread, then builds the pager;
	 * the json and details fields carry the results between these steps.
	 */
	private class GetContent extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
	        pDialog = new ProgressDialog(AwardActivity.this);
			pDialog.setMessage("Loading...");
			pDialog.setCancelable(false);
			pDialog.show();
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
			ServiceHandler sh = new ServiceHandler();
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The service picks the data set from "type" and the module from "id".
			params.add(new BasicNameValuePair("type", TAG_records));
			params.add(new BasicNameValuePair("id", moduleid));
			
			// First launch: fetch, and on a non-null response store it, drop any pending status,
			// then clear the launch flag so later visits read the database.
			if(isFirstLaunch()){
				json = sh.makeServiceCall("GET", params);
				if(json != null){
					db.insertJson(json, TAG_records, moduleid);
					
					if(value.equals("1")){
						db.deleteModule("2", moduleid);
					}
					
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean(TAG_types+moduleid, false);
					editor.commit();
				}
			}else{
				// Pending update: the stored copy is replaced and the status cleared only on a
				// non-null response. A failed call shows the stored copy and leaves the update
				// pending for the next visit.
				if(value.equals("1")){
					if(isInternetPresent){
						json = sh.makeServiceCall("GET", params);
						if(json != null){
							db.updateModule(json, TAG_records, moduleid);
							db.deleteModule("2", moduleid);
						}else{
							json = db.getJson(TAG_records, moduleid);
						}
					}else{
						json = db.getJson(TAG_records, moduleid);
					}
				}else{
					json = db.getJson(TAG_records, moduleid);
				}
			}
			
			// A fresh list per run, so a retry does not append to photos parsed earlier.
			details = new ArrayList<MainDetails>();
			
			if(json != null && !json.equals("")){
				try {
					jarray = new JSONArray(json);
					
					for(int i = 0; i < jarray.length(); i++){
						// getJSONObject and getString throw when an entry or its FileName key is
						// missing, which ends the loop and keeps the photos already added.
						JSONObject c = jarray.getJSONObject(i);
						// The record's FileName is appended to a fixed image base; for example,
						// "a.jpg" becomes that base followed by "a.jpg".
						String image = "http://www.photo-server.example/liveview/"+c.getString(TAG_filename);
						MainDetails cd = new MainDetails();
						cd.setImage(image);
						details.add(cd);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Text that gives no photo at all, such as an error object, shows the error.
					if(details.isEmpty()) json = null;
				}
			}else{
				Log.e("ServiceHandler", "Couldn't get any data from the url");
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The progress dialog is dismissed before either outcome, so the error dialog is not
			// hidden behind it.
			if (pDialog.isShowing())
	            pDialog.dismiss();
			
			// A missing or empty response shows an error instead of an empty pager. A parse
			// failure still shows whatever was parsed before it, and the error if that was nothing.
			if(json == null || json.equals("")) {
				Alert.alertDialog("Error", "No information for this page. We are working on it.", AwardActivity.this);
			}else{
				// The views are looked up only on success, so the pager stays without an adapter
				// when the error is shown.
				pager = (ViewPager) findViewById(R.id.gallery_pager);
		        ImagePagerAdapter adpt = new ImagePagerAdapter(details);
				pager.setAdapter(adpt);
				
				CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
				mIndicator = indicator;
		        indicator.setViewPager(pager);
		        
		        // With snap on, the indicator jumps to the new dot when the page changes instead
		        // of following the drag.
		        indicator.setSnap(true);
			}
		}
	}
	
	/**
	 * Adapts the list of photo details to pager pages; each page's view serves as its own key
	 * object.
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		
        private LayoutInflater inflater;
        ArrayList<MainDetails> details;

        ImagePagerAdapter(ArrayList<MainDetails> det) {
            this.details = det;
            inflater = getLayoutInflater();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return details.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
        	MainDetails content = details.get(position);
        	// A fresh layout is inflated for each page and is not attached until addView below.
        	View imageLayout = inflater.inflate(R.layout.pager, view, false);
            ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			// The image loads asynchronously into the view, using the disk-cached options.
			imageLoader.displayImage(content.image, imageView, options);
            
            view.addView(imageLayout, 0);
            // Returning the view as the key is what lets isViewFromObject match it and destroyItem
            // remove it.
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Returning no state means the adapter has nothing to restore after a configuration
            // change.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }
	/**
	 * Assigned in onCreate and read by GetContent when it decides whether to refetch.
	 */
	ConnectionDetector connection_detector;
	Boolean isInternetPresent;
}
