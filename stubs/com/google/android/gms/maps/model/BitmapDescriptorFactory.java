// A plain stand-in of Google Play services maps (a map renderer): a marker icon is its drawable id.
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {

	public static int fromResource(int resourceId) {
		return resourceId;
	}
}
