/*
 * Stand-in for Google Maps' GoogleMap, which can't be had here. Each marker shows as its info
 * window: its icon, title and snippet; a tap on it calls the info-window listener.
 */
package com.google.android.gms.maps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	private final ViewGroup view;
	private OnInfoWindowClickListener infoWindowClickListener;

	GoogleMap(ViewGroup view) {
		this.view = view;
	}

	public final Marker addMarker(MarkerOptions options) {
		// This Marker keeps none of the options; Google Maps' Marker returns its position, title
		// and snippet.
		final Marker marker = new Marker();
		TextView infoWindow = new TextView(view.getContext());
		infoWindow.setText(options.getTitle() + "\n" + options.getSnippet());
		if (options.getIcon() != null)
			infoWindow.setCompoundDrawablesWithIntrinsicBounds(options.getIcon().resourceId, 0, 0, 0);
		infoWindow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (infoWindowClickListener != null)
					infoWindowClickListener.onInfoWindowClick(marker);
			}
		});
		view.addView(infoWindow);
		return marker;
	}

	/** There is no drawn map whose camera could move. */
	public final void moveCamera(CameraUpdate update) {
	}

	public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}
}
