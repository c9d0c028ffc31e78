/*
 * Stand-in for Google Maps' MapFragment, which can't be had here (its map is drawn by the Play
 * services app). Its view is a plain list of the markers' info windows.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class MapFragment extends Fragment {

	private GoogleMap map;

	/**
	 * Map attributes set in layout XML are never read here, unlike Google Maps' MapFragment.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout view = new LinearLayout(getActivity());
		view.setOrientation(LinearLayout.VERTICAL);
		map = new GoogleMap(view);
		return view;
	}

	/** The fragment's one map; null before its view is made. */
	public final GoogleMap getMap() {
		return map;
	}
}
