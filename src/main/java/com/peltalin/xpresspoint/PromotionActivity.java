/*
 * Shows a swipeable gallery of slider images for one module, whose id comes in the intent extra
 * "ModuleID". onCreate either shows a retry alert when offline with nothing usable, or starts
 * GetContent. GetContent fetches the slider records from the service on first launch, or when an
 * update marker is set and the device is online; otherwise it reads the copy stored in the local
 * database. It then turns each record's file name into an image entry. onPostExecute binds those
 * entries to ImagePagerAdapter and a circle indicator, or shows an error alert. A per-module
 * first-launch flag in shared preferences and the update status read in onCreate decide which
 * branch runs.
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

public class PromotionActivity extends Activity {
    
    PageIndicator mIndicator;
	ProgressDialog pDialog;
	private static final String TAG_records = "app_slider_records";
	JSONArray jarray = null;
    private static final String TAG_filename = "Filename";
    ArrayList<MainDetails> details;
    String json;
    DatabaseAdapter db;
    /**
     * value holds the module's update status, read once in onCreate; both onCreate and GetContent
     * compare it with "1", so GetContent relies on onCreate having set it first.
     */
    String name, desc, moduleid, value;
    ViewPager pager;
    /**
     * The loader is a process-wide singleton; onCreate initialises it if needed before any adapter
     * asks it to display an image.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;
    
    ConnectionDetector connection_detector;
    Boolean isInternetPresent = false;
    
    String main_color, heading_color, secondary_color, text_color;
    
    SharedPreferences prefs = null;
    private static final String TAG_types = "app_slider_holder";
    private static final String TAG_ModuleID = "ModuleID";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_award);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.actionbar);
		TextView title = (TextView) findViewById(R.id.titlebar);
		title.setText(R.string.title_activity_promotion);
		
		// The module id keys the first-launch preference, the database rows and the service
		// request, so every branch below works on the same module.
		moduleid = getIntent().getStringExtra(TAG_ModuleID);
		
		prefs = getSharedPreferences("com.peltalin.xpresspoint", Context.MODE_PRIVATE);

        db = new DatabaseAdapter(this);
        connection_detector = new ConnectionDetector(this);
        isInternetPresent = connection_detector.isConnectingToInternet();
        
        value = db.getUpdateStatus("8", moduleid);
        
        // Images are cached on disk only, and decoded as RGB_565 at two bytes per pixel instead of
        // four, which halves bitmap memory for the pager.
        options = new DisplayImageOptions.Builder()
        .cacheInMemory(false)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
        
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        }
        
        // Because && binds tighter than ||, the alert shows only when offline and either nothing
        // is stored yet or an update is pending; offline with a stored copy and no pending update
        // goes to GetContent, which reads the database.
        if (!isInternetPresent && isFirstLaunch() || (!isInternetPresent && value.equals("1") )) {
        	alertDialog("Alert","No internet connection. Please turn on your internet connection and try again.");
        }else{
        	new GetContent().execute();
        }
	}

	/**
	 * The key joins the holder tag and the module id, so module "12" uses "app_slider_holder12";
	 * it defaults to true until GetContent stores false after a successful first fetch.
	 */
	private boolean isFirstLaunch() {
        
        return prefs.getBoolean(TAG_types+moduleid, true);
    }
	
	public void alertDialog(String title, String message){

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle(title);
        
        alertDialog.setCancelable(false);
        
        alertDialog.setMessage(message);         
        
        alertDialog.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
            	
            	// Recreating the activity reruns onCreate, so the connection check and update
            	// status are read again.
            	PromotionActivity.this.recreate();
            }
        });
        
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	// With no stored copy there is nothing to show, so the screen closes; otherwise
            	// GetContent runs and, being offline, falls back to the database.
            	if (isFirstLaunch()) {
                    finish();
                }else {
                	new GetContent().execute(); 
                }
            	
            }
        });
        alertDialog.show();
    }
	
	private class GetContent extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
			// dismisses it.
			pDialog = new ProgressDialog(PromotionActivity.this);
			pDialog.setMessage("Loading...");
			pDialog.setCancelable(false);
			pDialog.show();
		}
		
		@Override
		protected Void doInBackground(Void... arg) {
        	
    		// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();

			// Making a request to url and getting response
				List<NameValuePair> params1 = new ArrayList<NameValuePair>();
				// The request asks for the slider records ("type") of this module ("id").
				params1.add(new BasicNameValuePair("type", TAG_records));
				params1.add(new BasicNameValuePair("id", moduleid));
				
				// The flag is cleared right after the insert of a non-null response, so every later
				// open takes the else branch and reads the database; a failed first fetch is
				// tried again on the next open.
				if (isFirstLaunch()) {
					//chcek for first launch
					json = sh.makeServiceCall("GET", params1);
					if (json != null) {
						db.insertJson(json, TAG_records, moduleid);
						if (value.equals("1")) {
							db.deleteModule("8", moduleid);
						}
						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean(TAG_types + moduleid, false);
						editor.commit();
					}
				}else{
					if (value.equals("1")) {						
						if (isInternetPresent) {
							json = sh.makeServiceCall("GET", params1);
							// The update marker is deleted only after a non-null response, so a
							// failed fetch is retried on the next open. A null response shows
							// the stored copy meanwhile.
							if (json != null) {
								db.updateModule(json, TAG_records, moduleid);
								db.deleteModule("8", moduleid);
							} else {
								json = db.getJson(TAG_records, moduleid);
							}
						}else{
							json = db.getJson(TAG_records, moduleid);
						}
					}else{
						json = db.getJson(TAG_records, moduleid);
					}
					
				}

			// The list is rebuilt on every run. A JSONException partway through keeps the entries
			// parsed before it; one that leaves none shows the error alert.
			details = new ArrayList<MainDetails>();
			
			if (json != null && !json.equals("")) {
                try {
                jarray = new JSONArray(json);

				// looping through all slider records
				for (int i = 0; i < jarray.length(); i++) {
                    JSONObject c = jarray.getJSONObject(i);
					
                    // Each entry's image URL is a fixed base address plus the record's Filename; a
                    // record without Filename throws JSONException and ends the loop.
                    String image ="http://www.appserver.example/liveview/" + c.getString(TAG_filename);
                    

                    MainDetails cd = new MainDetails();
                    cd.setImage(image);

					// adding image to list
					details.add(cd);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (details.isEmpty()) json = null;
            }

		} else {
			Log.e("ServiceHandler", "Couldn't get any data from the url");
		}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismiss the progress dialog
			if (pDialog.isShowing())
				pDialog.dismiss();
			
			// An empty array such as "[]" passes this check and yields a pager with no pages
			// rather than the error alert.
			if (json != null && !json.equals("")) {
				pager = (ViewPager) findViewById(R.id.gallery_pager);
	            // The pager is bound only after parsing finishes, so the adapter gets the complete
	            // list built on the background thread.
	            pager.setAdapter(new ImagePagerAdapter(details));
				
				CirclePageIndicator indicator = (CirclePageIndicator)findViewById(R.id.indicator);
			    mIndicator = indicator;
			    mIndicator.setViewPager(pager);
			    // Snap makes the indicator jump between pages instead of sliding with the swipe.
			    indicator.setSnap(true);
			}else{
				Alert.alertDialog("Error", "No information for this page. We are working on it.", PromotionActivity.this);
			}
		  
		}
		
	}
	
	/**
	 * Feeds one inflated image page per entry to the ViewPager, loading each image through the
	 * shared loader with the disk-cached options.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

        ArrayList<MainDetails> details;
        private LayoutInflater inflater;

        ImagePagerAdapter(ArrayList<MainDetails> det) {
            details = det;
            inflater = getLayoutInflater();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object passed in is the page view returned by instantiateItem, so it can be
            // removed directly.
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
        	final MainDetails content = details.get(position);
        	// The page is inflated without attaching and added by hand at index 0; the returned
        	// view itself is the key the pager later matches in isViewFromObject.
        	View imageLayout = inflater.inflate(R.layout.pager, view, false);
            ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);

            imageLoader.displayImage(content.image, imageView, options);
            
            view.addView(imageLayout, 0);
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
            // Returning null keeps no adapter state, so pages are rebuilt from details after a
            // restore.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }
	
}
