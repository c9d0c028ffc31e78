/*
 * Shows the home screen of image buttons and, while it is open, pulls enquiry contact details from
 * locally stored settings. onCreate wires every button first, then starts GetContent. GetContent
 * reads the stored app_content JSON through DatabaseAdapter on a background thread and fills tel,
 * mail and website. The enquiry button hands those three fields to EnquiryActivity. Each of the
 * other buttons starts its own screen and passes a fixed module ID string.
 */
package com.peltalin.xpresspoint;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;

import com.peltalin.xpresspoint.utility.DatabaseAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
	
	 ImageView click;

	 ImageLoader imageLoader = ImageLoader.getInstance();
	 DisplayImageOptions options;

	 /**
	  * Local database adapter; GetContent reads the stored app_content JSON through it rather than
	  * over the network.
	  */
	 DatabaseAdapter db; 
	 
	 ArrayList<MainDetails> details;
	 /**
	  * Key of the stored settings JSON; each entry in that array names a module whose number picks
	  * which field GetContent reads.
	  */
	 private static final String TAG_types = "app_content";
	 private static final String TAG_Module = "Module";
	 private static final String TAG_ModuleID = "ModuleID";
	 private static final String TAG_link = "Link";
	 private static final String TAG_contact = "ContactNo";
	 private static final String TAG_email = "Email";
	 
	 String value;
	 String jsonStr;
	
	 GridView gv;
	 JSONArray jarray;
	 String json;
	 
	 ProgressDialog pDialog;
	 
	 /**
	  * Enquiry contact fields, set only by GetContent from modules 10, 11 and 12, and read by the
	  * enquiry button when it is tapped.
	  */
	 String tel,mail,website;
	 String layout;
	 
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(R.layout.activity_main);
		 
		 // Must exist before GetContent starts, because doInBackground reads through it.
		 db = new DatabaseAdapter(this);
		 
		 onClickListener();	
		 
		 // Runs after the listeners are set, so the buttons are wired even if loading fails.
		 new GetContent().execute();
	 }
	 
	 /**
	  * Binds each home image to the screen it opens; the one click field is reassigned per view,
	  * and the listeners never read it, so reusing it has no effect on them.
	  */
	 public void onClickListener(){
		 
		click = (ImageView) findViewById(R.id.info_img);
		click.setOnClickListener(new OnClickListener() {
	 
				@Override
				public void onClick(View v) {
					Intent i1 = new Intent(MainActivity.this, InfoActivity.class);
					i1.putExtra(TAG_ModuleID, "7");
					startActivity(i1);
				 }
			});
		 
		 click = (ImageView) findViewById(R.id.office_img);
		 click.setOnClickListener(new OnClickListener() {
			 
				@Override
				public void onClick(View v) {
					Intent i1 = new Intent(MainActivity.this, HeadquaterActivity.class);
					i1.putExtra(TAG_ModuleID, "6");
					startActivity(i1);
				 }
			});
		 
		 click = (ImageView) findViewById(R.id.promo_img);
		 click.setOnClickListener(new OnClickListener() {
			 
				@Override
				public void onClick(View v) {
					Intent i1 = new Intent(MainActivity.this, PromotionActivity.class);
					i1.putExtra(TAG_ModuleID, "2");
					startActivity(i1);
				 }
			});
		 
		 click = (ImageView) findViewById(R.id.locator_img);
		 click.setOnClickListener(new OnClickListener() {
			 
				@Override
				public void onClick(View v) {
					Intent i1 = new Intent(MainActivity.this, StationActivity.class);
					i1.putExtra(TAG_ModuleID, "5");
					startActivity(i1);
				 }
			});
		 
		 click = (ImageView) findViewById(R.id.network_img);
		 click.setOnClickListener(new OnClickListener() {
			 
				@Override
				public void onClick(View v) {
					Intent i1 = new Intent(MainActivity.this, NetworkActivity.class);
					// Module IDs travel as strings under the ModuleID key; NetworkActivity reads
					// "8" here and builds its cache key app_page8 from it.
					i1.putExtra(TAG_ModuleID, "8");
					startActivity(i1);
				 }
			});
		 
		 click = (ImageView) findViewById(R.id.tukar_img);
		 click.setOnClickListener(new OnClickListener() {
			 
				@Override
				public void onClick(View v) {
					Intent i1 = new Intent(MainActivity.this, GalleryListActivity.class);
					i1.putExtra(TAG_ModuleID, "7");
					startActivity(i1);
				 }
			});
		 
		 click = (ImageView) findViewById(R.id.award_img);
		 click.setOnClickListener(new OnClickListener() {
			 
				@Override
				public void onClick(View v) {
					Intent i1 = new Intent(MainActivity.this, AwardActivity.class);
					i1.putExtra(TAG_ModuleID, "12");
					startActivity(i1);
				 }
			});
		 
		 click = (ImageView) findViewById(R.id.enquiry_img);
		 click.setOnClickListener(new OnClickListener() {
			 
				@Override
				public void onClick(View v) {
					Intent i1 = new Intent(MainActivity.this, EnquiryActivity.class);
					// The extras are read at tap time, so they carry whatever GetContent has
					// stored by then, null if it has not finished or found no matching module.
					i1.putExtra("tel", tel);
					i1.putExtra("mail", mail);
					i1.putExtra("website", website);
					startActivity(i1);
				 }
			});
	 }
	 
	 

	/**
	 * Loads the settings off the UI thread, showing a non-cancelable progress dialog from
	 * onPreExecute until onPostExecute dismisses it.
	 */
	private class GetContent extends AsyncTask<Void, Void, Void> 
	{
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();

			// Showing progress dialog
			pDialog = new ProgressDialog(MainActivity.this);
			pDialog.setMessage("Loading...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) 
		{
		    // An empty or missing stored value takes the else branch below and leaves tel, mail
		    // and website unchanged.
		    jsonStr = db.getJsonSetting(TAG_types);
		    
		    details = new ArrayList<MainDetails>();
 	    			   	    	
 	        if (jsonStr != null && !jsonStr.equals("") ) 
		 	    {
		 	        try 
			 	    {		 		    	
		 	    	// Expects an array of objects each carrying a Module string, e.g.
		 	    	// {"Module":"11","ContactNo":...} sets tel.
		 	    	jarray = new JSONArray(jsonStr);
		 	        
		 	        for (int i = 0; i < jarray.length(); i++) 
		 	    	{
		 	            JSONObject c = jarray.getJSONObject(i);
		 	          
		 	            String module = c.getString(TAG_Module);
		 	            
		 	            // The checks are separate ifs, so if several entries share a module
		 	            // number, the last one in the array wins.
		 	            if(module.equals("10")){
		 	            	website = c.getString(TAG_link);
		 	            	}
		 	            
		 	            if(module.equals("11")){
		 	            	tel = c.getString(TAG_contact);
		 	            	}
		 	            
		 	            if(module.equals("12")){
		 	            	mail = c.getString(TAG_email);
		 	            	}
		 	          
		 	         } 
		 	     } 
		 	     catch (JSONException e) 
		 	     {
		 	    	 // A missing key or bad entry ends the loop here; fields already set from
		 	    	 // earlier entries are kept.
		 	    	 e.printStackTrace();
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
		
		}
	 
	}
	 
}
