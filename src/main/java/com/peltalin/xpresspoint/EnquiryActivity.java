/*
 * Offers three contact actions, dial, email and open website, using the phone number, email
 * address and website passed as intent extras. onCreate reads the extras and prepares a link with
 * a scheme, and onClickListener then wires each button to its own intent.
 */
package com.peltalin.xpresspoint;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

public class EnquiryActivity extends Activity {
	
	ImageButton click;
	
	String tel, mail, website, weblink;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_enquiry);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar);
		TextView title = (TextView) findViewById(R.id.titlebar);
		title.setText(R.string.title_activity_enquiry);
		
		Intent i = getIntent();
		tel = i.getStringExtra("tel");
		mail = i.getStringExtra("mail");
		website = i.getStringExtra("website");
		
		if(!website.startsWith("http://") && !website.startsWith("https://")){
	         weblink = "http://"  + website;
	        }else{
	        	weblink = website ;
	        }
		
		onClickListener();
	}
	
	public void onClickListener(){
		// A single field is reused for all three buttons, since each listener is attached before
		// the field is reassigned.
		click = (ImageButton) findViewById(R.id.call_button);
		click.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call.
				Intent i = new Intent(Intent.ACTION_DIAL);
				i.setData(Uri.parse("tel:"+tel));
				startActivity(i);
			}
			
		});
		
		click = (ImageButton) findViewById(R.id.email_button);
		click.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_SEND);
				// This type limits the chooser to email apps, and the recipient must be passed as
				// an array.
				i.setType("message/rfc822");
				i.putExtra(Intent.EXTRA_EMAIL, new String[] { mail });
				startActivity(Intent.createChooser(i, "Send Email"));
			}
			
		});
			
		click = (ImageButton) findViewById(R.id.info_button);
		click.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(weblink));
				startActivity(i);
			}
			
		});
	}
}
