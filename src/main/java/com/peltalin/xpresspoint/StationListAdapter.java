/*
 * Binds a list of MainDetails to rows showing the name, the address, the distance in km with at
 * most two decimals, and an image loaded through the image loader. Tapping a row starts
 * StationDetailsActivity with that record's fields as extras. The list is held by reference, so
 * the activity switches views by creating a new adapter over a different list.
 */
package com.peltalin.xpresspoint;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class StationListAdapter extends BaseAdapter {

	Context context;
	ArrayList<MainDetails> details;

	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	public StationListAdapter(Context activity, ArrayList<MainDetails> details) {
		context = activity;
		this.details = details;

		options = new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		if (!imageLoader.isInited())
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));

	}

	@Override
	public int getCount() {
		return details.size();
	}

	@Override
	public Object getItem(int position) {
		return details.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View viewResult = convertView;
		LayoutInflater vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A recycled row is reused, and only a missing one is inflated. Every child view is set
		// again below, so no old values are left showing.
		if (convertView == null) {
			viewResult = vi.inflate(R.layout.station_list, null);

		}

		final MainDetails content = details.get(position);

		TextView tv = (TextView) viewResult.findViewById(R.id.name);
		TextView tv2 = (TextView) viewResult.findViewById(R.id.address);
		TextView tv3 = (TextView) viewResult.findViewById(R.id.distance);
		ImageView img = (ImageView) viewResult.findViewById(R.id.icon);
		
		// Uses the default locale with at most two fraction digits; for example, 1.23456 shows as
		// "1.23 km" and 2.5 as "2.5 km".
		NumberFormat nf = DecimalFormat.getInstance();
		nf.setMaximumFractionDigits(2);
		
		String formattedText = nf.format(content.distance);

		tv.setText(content.name);
		tv2.setText(content.address);
		tv3.setText(formattedText + " km");
		
		imageLoader.displayImage(content.cover, img, options);

		// Set detail page
		viewResult.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// go to detail page

				Intent i1 = new Intent(context, StationDetailsActivity.class);

				i1.putExtra("address", content.address);
				i1.putExtra("name", content.name);
				// The keys "open" and "fuel" must match the extras that StationDetailsActivity
				// reads.
				i1.putExtra("open", content.contact);
				i1.putExtra("fuel", content.email);
				i1.putExtra("longitude", content.longitude);
				i1.putExtra("latitude", content.latitude);

				context.startActivity(i1);

			}
		});

		return viewResult;
	}

}
