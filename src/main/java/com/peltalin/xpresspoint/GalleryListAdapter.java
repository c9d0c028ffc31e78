package com.peltalin.xpresspoint;

import android.content.Context;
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

import java.util.ArrayList;

/**
 * Binds the catalogue's product rows: each product's name and first photo.
 */
public class GalleryListAdapter extends BaseAdapter {

	Context context;
	ArrayList<MainDetails> details;

	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	public GalleryListAdapter(Context activity, ArrayList<MainDetails> details) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View viewResult = convertView;

		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			viewResult = vi.inflate(R.layout.gallery_list, null);
		}

		MainDetails content = details.get(position);

		TextView tv = (TextView) viewResult.findViewById(R.id.name);
		ImageView img = (ImageView) viewResult.findViewById(R.id.icon);

		tv.setText(content.name);
		imageLoader.displayImage(content.cover, img, options);

		return viewResult;
	}
}
