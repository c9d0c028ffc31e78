/*
 * Shows a splash screen, waits four seconds on a background task, syncs settings and updated
 * modules, then opens MainActivity. On first launch it only fetches the content settings and
 * stores them. On later launches, when online, it fetches the list of modules changed since the
 * saved date and the settings. Each listed module is recorded in the database for the screens that
 * check for updates, and the current time in epoch seconds is saved as the new date. Shared
 * preferences hold isFirstLaunch, removePref and date. GCM push registration and a display-message
 * receiver are set up when the content task starts and released in onDestroy.
 */
package com.peltalin.xpresspoint;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.google.android.gcm.GCMRegistrar;
import com.peltalin.xpresspoint.utility.CommonUtilities;
import com.peltalin.xpresspoint.utility.ConnectionDetector;
import com.peltalin.xpresspoint.utility.DatabaseAdapter;
import com.peltalin.xpresspoint.utility.DecodeEntity;
import com.peltalin.xpresspoint.utility.Modules;
import com.peltalin.xpresspoint.utility.ServiceHandler;
import com.peltalin.xpresspoint.utility.WakeLocker;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {
	
	/**
	 * Milliseconds slept in doInBackground before any request, so the splash stays up at least
	 * this long plus network time.
	 */
	private static final int SPLASH_SHOW_TIME = 4000;
	ProgressDialog pDialog;
	JSONArray jarray = null;
	private static final String TAG_ModuleID = "FKID";
	private static final String TAG_update = "app_update_datetime";
	private static final String TAG_Module = "TableName";
	ArrayList<Modules> mod;
	String json, json2;
	DatabaseAdapter db;
	String check, applayout, layout, date;
	
	Boolean isInternetPresent = false;
	ConnectionDetector connection_detector;
	
	static final String TAG_id = "4";
	SharedPreferences prefs = null;
    SharedPreferences.Editor editor;
    private static final String TAG_types2 = "app_content";
    String savedDate; 
    boolean status;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//remove the app title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);
		
		connection_detector = new ConnectionDetector(this);
		isInternetPresent = connection_detector.isConnectingToInternet();
		
		prefs = getSharedPreferences("com.peltalin.xpresspoint", Context.MODE_PRIVATE);
        editor = prefs.edit();

        db = new DatabaseAdapter(this);
      
        if (prefs.contains("date")) {
        	
        	// savedDate is read before the one-time clear below, so the field keeps the previous
        	// sync date even though the preferences are then wiped.
        	savedDate = prefs.getString("date", null);
		}
        
		//clear the sharedPref once and mark it as done
		if(!removePref()){
			// Clearing wipes every key in this preferences file, including isFirstLaunch, date and
			// the per-module flags other screens store there, so the removePref marker is written
			// afterwards to stop the clear repeating.
			editor.clear(); 
        	editor.commit();
			editor.putBoolean("removePref", true);
			editor.commit();
		}
		
		//retrieve data
		if (!isInternetPresent && isFirstLaunch()) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setCancelable(false);
			alert.setMessage("No internet connection");
			alert.setPositiveButton("Reload",new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) {
			            	// Finishing and restarting with the same intent reruns onCreate, which
			            	// checks the connection again.
			            	Intent intent = getIntent();
			                finish();
			                startActivity(intent);
			            }
			    });
			alert.show();
		}else{
			
			//setup gcm
			GCMRegistrar.checkDevice(this);

	        GCMRegistrar.checkManifest(this);

	        // The receiver is registered only on this branch; onDestroy wraps unregisterReceiver
	        // in a try because it throws when the receiver was never registered.
	        registerReceiver(mHandleMessageReceiver, new IntentFilter(CommonUtilities.DISPLAY_MESSAGE_ACTION));

	        final String regId = GCMRegistrar.getRegistrationId(this);
	        
	        // An empty registration id means the device has not registered for push yet.
	        if (regId.equals(""))
	            GCMRegistrar.register(this, CommonUtilities.SENDER_ID);
			
			//execute json process
			new GetContent().execute();
	        
		}
	}
	
	private boolean isFirstLaunch() {

        return prefs.getBoolean("isFirstLaunch", true);
    }
	
	private boolean removePref() {

        return prefs.getBoolean("removePref", false);
    }
	
	@Override
    protected void onDestroy() {
        if (mRegisterTask != null) {
            mRegisterTask.cancel(true);
        }
        
        try {
            unregisterReceiver(mHandleMessageReceiver);
            GCMRegistrar.onDestroy(this);
        } catch (Exception e) {
            Log.e("UnRegister Receiver Error", "> " + e.getMessage());
        }
        super.onDestroy();
		
    }

	/**
	 * Receiving push messages
	 * */
	
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	           
	            WakeLocker.acquire(getApplicationContext());

	            // Releasing wake lock
	            WakeLocker.release();
	        }
	    };
	    
	    AsyncTask<Void, Void, Void> mRegisterTask;
	
	private class GetContent extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}
		
		@Override
		protected Void doInBackground(Void... arg) {
			
			try 
	        {
	            Thread.sleep(SPLASH_SHOW_TIME);
	        } 
	        catch (InterruptedException e) 
	        {
	            e.printStackTrace();
	        }
			
			// Creating service handler class for module update 
			ServiceHandler sh2 = new ServiceHandler();

			// Making a request to url and getting response
			List<NameValuePair> params2 = new ArrayList<NameValuePair>();
			params2.add(new BasicNameValuePair("type", TAG_update));
			params2.add(new BasicNameValuePair("id", TAG_id));
			// savedDate is null when no sync date has been stored yet.
			params2.add(new BasicNameValuePair("datetime", savedDate));
			
			ServiceHandler sh3 = new ServiceHandler();
			
			List<NameValuePair> params3 = new ArrayList<NameValuePair>();
			params3.add(new BasicNameValuePair("type", TAG_types2));
			params3.add(new BasicNameValuePair("id", TAG_id));
			
			// On first launch the flag is cleared only when the settings response is non-null, but
			// the date below is saved either way.
			if (isFirstLaunch()) {
				
				json = sh3.makeServiceCall("GET", params3);
				
				if (json != null) {
					db.insertSetting(json, TAG_types2);
					editor.putBoolean("isFirstLaunch", false);
					editor.commit();
				}
			}else{

				
				// When offline, json2 keeps its field value (null in a new activity), so status
				// becomes false and the last sync date is kept.
				if (isInternetPresent) {
					// The update list is fetched before the settings, and both only when a
					// connection was found in onCreate.
					json2 = sh2.makeServiceCall("GET", params2);
					json = sh3.makeServiceCall("GET", params3);
						if (json != null) {
							db.updateSetting(json, TAG_types2);	
						}
				}
				
				if (json2 != null) {
					try {
	                    jarray = new JSONArray(json2);

	    				// looping through all updated modules
	                    
	    				for (int i = 0; i < jarray.length(); i++) {

	                        JSONObject c = jarray.getJSONObject(i);
	                        String module = c.getString(TAG_Module);
	    					
	                        String moduleID = c.getString(TAG_ModuleID);

	                        // insert updated table
	                        db.insertUpdatedModule(DecodeEntity.replaceWord(module), moduleID);
	                        //delete old elements
	                        db.deleteExtra("content");
	                        db.deleteExtra("contact"); 
	                        db.deleteExtra("link");
	                        db.deleteExtra("app");
	                        db.deleteExtra("email");
	                        
	                        status = true;
	                        
	                    }
	                } catch (JSONException e) {
	                    e.printStackTrace();
	                    // Without a whole update list the last sync date stays, so the list is
	                    // asked for again from that date.
	                    return null;
	                }
				} else {
					// Returning here skips saving the date, so the next launch asks for changes
					// from the same point.
					status = false;
					return null;
				}
				Log.e("b4 status", String.valueOf(status));
			}
			
			//save date
			long epoch = System.currentTimeMillis()/1000;
			date = String.valueOf(epoch);
			editor.putString("date", date);
			editor.commit();
			
        	return null;

		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// Every path of doInBackground ends here, so MainActivity opens whether or not the
			// sync succeeded; finishing keeps the splash off the back stack.
			Intent i = new Intent(SplashActivity.this, MainActivity.class);
			startActivity(i);
			finish();
  
		}
		
	}
	
	//disable back button
	@Override
	public void onBackPressed()
	{
	   //do nothing
	}
}
