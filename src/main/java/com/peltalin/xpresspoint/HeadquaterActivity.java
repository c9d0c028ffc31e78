package com.peltalin.xpresspoint;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltalin.xpresspoint.utility.Alert;
import com.peltalin.xpresspoint.utility.ConnectionDetector;
import com.peltalin.xpresspoint.utility.DatabaseAdapter;
import com.peltalin.xpresspoint.utility.DecodeEntity;
import com.peltalin.xpresspoint.utility.ServiceHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the contact details of one branch record (address, phone, fax, email, website and a
 * photo), from the server or from the local cache.
 */
public class HeadquaterActivity extends Activity 
{

	private static final String TAG_records = "app_branch_records";
	private static final String TAG_types = "app_shop";
	private static final String TAG_ModuleID = "ModuleID";
	private static final String TAG_title = "Name";
	private static final String TAG_address = "Address";
	private static final String TAG_longitude = "Longtitude";
	private static final String TAG_latitude = "Latitude";
	private static final String TAG_tel = "Tel";
	private static final String TAG_web = "Website"; 
	private static final String TAG_email = "Email";
	private static final String TAG_filename = "Filename";
    String moduleid;
    String name;
    String contact;
    String faxNumber;
    String phone;
    String add;
    String longi;
    String lati;
    String weblink;
    String desc;
    String image;
    String web;
    String value;
    String email;
	ImageLoader imageLoader = ImageLoader.getInstance();
	SharedPreferences prefs = null;
	ProgressDialog pDialog;
    Boolean isInternetPresent;
    ConnectionDetector connection_detector;
    DatabaseAdapter db;
    String json2;
    JSONArray jarray;
	TextView address;
	TextView tel;
	TextView fax;
	TextView mail;
	TextView website;
	TextView addressT;
	TextView telT;
	TextView faxT;
	TextView mailT;
	TextView websiteT;
	ImageView img;
	DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_headquarter);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar);

		TextView thisTitle = (TextView) findViewById(R.id.titlebar);
		thisTitle.setText(R.string.title_activity_headquarter);
		prefs = getSharedPreferences("com.peltalin.xpresspoint", Context.MODE_PRIVATE);
		db = new DatabaseAdapter(this);
		connection_detector = new ConnectionDetector(this);
		isInternetPresent = connection_detector.isConnectingToInternet();

		//Recevie the data from the previous page
		Intent i = getIntent();
		moduleid = i.getStringExtra(TAG_ModuleID);
		value = db.getUpdateStatus("6",moduleid);

		//To get the textview-id
		address = (TextView) findViewById(R.id.address);
		tel = (TextView) findViewById(R.id.contact);
		fax = (TextView) findViewById(R.id.fax);
		mail = (TextView) findViewById(R.id.email);
		website = (TextView) findViewById(R.id.website);
		addressT = (TextView) findViewById(R.id.addressTitle);
		telT = (TextView) findViewById(R.id.contactTitle);
		faxT = (TextView) findViewById(R.id.faxTitle);
		mailT = (TextView) findViewById(R.id.emailTitle);
		websiteT = (TextView) findViewById(R.id.websiteTitle);

		img = (ImageView)findViewById(R.id.office_img);
		// Photos are cached on disk but not in memory. RGB_565 uses 2 bytes per pixel instead of 4
		// for ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		// The ImageLoader singleton is shared by the whole process, so it is set up only if no
		// other screen has done so already.
		if (!imageLoader.isInited()) 
		{
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		}

		// With no connection, the network is needed only for a module never cached or one whose
		// update status is "1"; every other case reads the cache.
		if((!isInternetPresent && isFirstLaunch()) || (!isInternetPresent && value.equals("1")))
		{
			alertDialog("Alert", "No internet connection. Please turn on your internet connection and try again.");
		}
		else
		{
			new GetContent().execute();
		}
       
        onClickListener();
	}
	
	//To check is that the first time to launch this module or not
	private boolean isFirstLaunch() 
	{
		// The key joins TAG_types and the module id, so each module keeps its own flag. A missing
		// key counts as a first launch.
		return prefs.getBoolean(TAG_types+moduleid, true);
	}
    
	public void onClickListener()
	{
		address.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Coordinates are passed on as the strings read from the JSON. The station map
				// screen shows the contact and email as its "open" and "fuel" lines.
				Intent i = new Intent(HeadquaterActivity.this, StationDetailsActivity.class);
				i.putExtra("longitude", longi);
				i.putExtra("latitude", lati);
				i.putExtra("address", add);
				i.putExtra("name", name);
				i.putExtra("open", contact);
				i.putExtra("fuel", email);
				startActivity(i);
			}
		});

		tel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent dialIntent = new Intent(Intent.ACTION_DIAL);
				// ACTION_DIAL only fills in the dialer and places no call.
				dialIntent.setData(Uri.parse("tel:"+contact));
				startActivity(dialIntent);
			}
		});
		
		mail.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				// The message/rfc822 type steers the chooser towards email apps.
				emailIntent.setType("message/rfc822");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
				startActivity(Intent.createChooser(emailIntent, "Send Email"));  
			}
		});
		
		website.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent webIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(weblink));
				startActivity(webIntent);
			}
		});
	}
	
	//To create alert dialog
	public void alertDialog(String title, String message)
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(title);
		alertDialog.setCancelable(false);
		alertDialog.setMessage(message);

		alertDialog.setPositiveButton("Retry", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				// Retry rebuilds the activity, so onCreate checks connectivity again.
				recreate();
			}
		});

		alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				// With nothing cached there is nothing to show, so the screen closes. Otherwise
				// GetContent reads the cached JSON, because isInternetPresent is still false.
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
			pDialog = new ProgressDialog(HeadquaterActivity.this);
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
			params.add(new BasicNameValuePair("type", TAG_records));
			params.add(new BasicNameValuePair("id", moduleid));

			// First launch fetches and stores a non-null reply. Update status "1" refreshes from the
			// server when online. Otherwise the cached JSON is used.
			if(isFirstLaunch())
			{
				json2 = sh.makeServiceCall("GET", params);
				if(json2 != null)
				{
					db.insertJson(json2, TAG_records, moduleid);

					if(value.equals("1"))
					{
						db.deleteModule("6",moduleid);
					}

					//To store the status for the first time launch
					SharedPreferences.Editor editor = prefs.edit();
					// Clearing the flag makes later launches read the cache; a failed first fetch
					// is tried again.
					editor.putBoolean(TAG_types+moduleid, false);
					editor.commit();
				}
			}
			else if(value.equals("1"))
			{
				if(isInternetPresent)
				{
					json2 = sh.makeServiceCall("GET", params);

					// The cached row and the update marker are replaced only when the server
					// answered, so a failed call keeps and shows the old copy.
					if(json2 != null)
					{
						db.updateModule(json2, TAG_records, moduleid);
						db.deleteModule("6",moduleid);
					}
					else
					{
						json2 = db.getJson(TAG_records, moduleid);
					}
				}
				else
				{
					json2 = db.getJson(TAG_records, moduleid);
				}
			}
			else
			{
				json2 = db.getJson(TAG_records, moduleid);
			}

			// A failed call, an empty cache and a reply without a whole record all lead to the
			// error branch.
			if (json2 != null && !json2.equals("")) 
			{

				try 
				{
					jarray = new JSONArray(json2);
					if (jarray.length() > 0) 
					{
						// Only the first record of the array is shown.
						JSONObject jobj = jarray.getJSONObject(0);  
						name = DecodeEntity.decodeEntities(jobj.getString(TAG_title));
						add = DecodeEntity.decodeEntities(jobj.getString(TAG_address));
						longi = jobj.getString(TAG_longitude);
						lati = jobj.getString(TAG_latitude);
						phone = jobj.getString(TAG_tel);
						web = DecodeEntity.decodeEntities(jobj.getString(TAG_web));
						email = DecodeEntity.decodeEntities(jobj.getString(TAG_email));
						// The image URL is the server's image folder followed by the stored file
						// name.
						image = "http://www.appserver.example/liveview/"+jobj.getString(TAG_filename);
						// The phone field holds "telephone#fax"
						if(phone.contains("#"))
						{
							// For example, "0312345678#0312345679" gives contact "0312345678" and
							// faxNumber "0312345679".
							// The limit -1 keeps an empty fax, as in "0312345678#".
							String[] parts = phone.split("#", -1);
							contact = parts[0]; 
							faxNumber = parts[1];
						}	
						else
						{
							// A number alone is the telephone, with no fax.
							contact = phone;
							faxNumber = "";
						}
					}
					else
					{
						// An empty array holds no record to show, so the error is shown.
						json2 = null;
					}

				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
					// A malformed reply or a record missing a field is shown as the error.
					json2 = null;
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

			// Repeats the test from doInBackground on the json2 field it set.
			if (json2 != null && !json2.equals(""))
			{

				imageLoader.displayImage(image, img, options);

				// An empty field hides both its value and its title label.
				if(add.equals(""))
				{
					address.setVisibility(View.GONE);
					addressT.setVisibility(View.GONE);
				}
				else
				{
					address.setText(add);
				}
				if(contact.equals(""))
				{
					tel.setVisibility(View.GONE);
					telT.setVisibility(View.GONE);
				}
				else
				{
					tel.setText(contact);
				}
				if(faxNumber.equals(""))
				{
					fax.setVisibility(View.GONE);
					faxT.setVisibility(View.GONE);
				}
				else
				{
					fax.setText(faxNumber);
				}
				if(email.equals(""))
				{
					mail.setVisibility(View.GONE);
					mailT.setVisibility(View.GONE);
				}
				else
				{
					mail.setText(email);
				}
				if(web.equals(""))
				{
					website.setVisibility(View.GONE);
					websiteT.setVisibility(View.GONE);
				}
				else
				{
					website.setText(web);
				}
				if(!web.startsWith("http://") && !web.startsWith("https://"))
				{
					weblink = "http://" + web;
				}
				else
				{
					weblink = web;
				}
			} 
			else 
			{
				Alert.alertDialog("Error", "No information for this page. We are working on it.",
						HeadquaterActivity.this);

			}
		}
	}
    // ************* End of the GetContent class *********************************
}
