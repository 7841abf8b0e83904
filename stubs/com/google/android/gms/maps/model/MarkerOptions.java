// A plain stand-in of Google Play services maps (a map renderer): a marker's place and icon.
package com.google.android.gms.maps.model;

public class MarkerOptions {

	private LatLng position;
	private int icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	/** The icon is the drawable id that BitmapDescriptorFactory.fromResource was given. */
	public MarkerOptions icon(int icon) {
		this.icon = icon;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}

	public int getIcon() {
		return icon;
	}
}
