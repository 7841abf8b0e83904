// A plain stand-in of Google Play services maps (a map renderer): camera moves for GoogleMap to keep.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdateFactory {

	/** A camera move: a new target (null keeps the current one) and a zoom, absolute or added. */
	public static class CameraUpdate {
		final LatLng target;
		final float zoom;
		final boolean relative;

		CameraUpdate(LatLng target, float zoom, boolean relative) {
			this.target = target;
			this.zoom = zoom;
			this.relative = relative;
		}
	}

	public static CameraUpdate zoomIn() {
		return new CameraUpdate(null, 1, true);
	}

	public static CameraUpdate zoomOut() {
		return new CameraUpdate(null, -1, true);
	}

	public static CameraUpdate zoomTo(float zoom) {
		return new CameraUpdate(null, zoom, false);
	}

	public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
		return new CameraUpdate(target, zoom, false);
	}
}
