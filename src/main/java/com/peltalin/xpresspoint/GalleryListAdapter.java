/*
 * Binds one catalogue row per product in the inherited details list, using the parent adapter's
 * context, details, imageLoader and options; only getView differs.
 */
package com.peltalin.xpresspoint;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Binds the catalogue's product rows: each product's name and first photo. It shares the station
 * list's items and image loading; a product row opens nothing.
 */
public class GalleryListAdapter extends StationListAdapter {

	public GalleryListAdapter(Context activity, ArrayList<MainDetails> details) {
		super(activity, details);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View viewResult = convertView;

		// A recycled row is reused as it is. Only a null convertView inflates gallery_list, with
		// no parent, so the list lays it out itself.
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			viewResult = vi.inflate(R.layout.gallery_list, null);
		}

		// position must lie within details. Text and image are set on every call, so a recycled
		// row shows this product and not the one it held before.
		MainDetails content = details.get(position);

		TextView tv = (TextView) viewResult.findViewById(R.id.name);
		ImageView img = (ImageView) viewResult.findViewById(R.id.icon);

		tv.setText(content.name);
		// The picture comes from cover, which MainDetails fills only through setIcon.
		imageLoader.displayImage(content.cover, img, options);

		return viewResult;
	}
}
