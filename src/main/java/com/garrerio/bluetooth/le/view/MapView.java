/*
 * Shows a Google map inside a LinearLayout, with a slide-out control panel that switches the map
 * type, zooms and recenters on the last known location. The map comes from a MapFragment in the
 * hosting Activity, while the buttons come from an inflated layout; the constructor sets up both
 * once. setPins redraws the route and the current-position marker, and stores that position for
 * the recenter button. If the map cannot be obtained, ERROR_MSG_NO_GOOGLEMAP goes to the caller's
 * Handler, and getGoogleMapSnapshot reports a saved PNG path through the same Handler.
 */
package com.garrerio.bluetooth.le.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.garrerio.bluetooth.le.R;
import com.garrerio.bluetooth.le.common.Utils;
import com.garrerio.bluetooth.le.orm.entity.ILocation;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class MapView extends LinearLayout {
	/**
	 * Receives error messages and snapshot results; it must be non-null, since initComponent,
	 * setPins and the snapshot callback send to it without a check.
	 */
	private Handler mHandler;
	private ImageButton closeButton;
	private ImageButton openButton;
	private LinearLayout layoutControl;
	private ImageButton btnEye;
	private ImageButton btnIn;
	private ImageButton btnOut;
	private ImageButton btnMap;

	/**
	 * Map types cycled by the eye button; mapIndex indexes into this two-entry array.
	 */
	private int[] mapTypes = { GoogleMap.MAP_TYPE_NORMAL,
			GoogleMap.MAP_TYPE_SATELLITE };

	/**
	 * Index into mapTypes of the type now shown, starting at the normal map.
	 */
	private int mapIndex = 0;
	/**
	 * Last position passed to setPins, read by the recenter button; null until setPins receives a
	 * non-null location.
	 */
	private Location currentLocation;
	/**
	 * Stays null when the fragment yields no map; in that case the button listeners are never
	 * attached, and setPins and getGoogleMapSnapshot return early.
	 */
	private GoogleMap googleMap = null;

	public MapView(Context context, Handler handler) {
		super(context);

		mHandler = handler;
		initComponent(context);
	}

	/**
	 * The context must be an Activity whose fragment manager holds a MapFragment with id map, or
	 * the cast throws. If no map is obtained, the error message is sent and the method returns
	 * before any button is wired or the inflated layout is added, so this view stays empty.
	 */
	private void initComponent(Context context) {

		View v = LayoutInflater.from(context).inflate(R.layout.summary_map,
				null, false);

			if (googleMap == null) {
			// The map is looked up in the Activity's fragment manager rather than in the inflated
			// view v.
			googleMap = ((MapFragment) ((Activity)context).getFragmentManager()
					.findFragmentById(R.id.map)).getMap();
			if (googleMap == null) {
				Message msg = new Message();
				msg.what = Utils.ERROR_MSG_NO_GOOGLEMAP;
				mHandler.sendMessage(msg);

				return;
			}

				// Built-in zoom controls are turned off; zooming goes through btnIn and btnOut.
				googleMap.getUiSettings().setZoomControlsEnabled(false);
			if (googleMap == null) {
				Toast.makeText(context.getApplicationContext(),
						"Sorry! unable to create maps", Toast.LENGTH_SHORT)
						.show();
			}
		}

		// The panel that the open and close buttons slide, and that hideControlPanel hides.
		layoutControl = (LinearLayout) v.findViewById(R.id.layoutControl);

		openButton = (ImageButton) v.findViewById(R.id.btnOpen);
		openButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				slideToRight(layoutControl);
			}
		});
		closeButton = (ImageButton) v.findViewById(R.id.btnClose);
		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				slideToLeft(layoutControl);
			}
		});

		btnEye = (ImageButton) v.findViewById(R.id.btnEye);
		btnEye.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles between 0 and 1: from 0 the index becomes 1, from 1 it wraps back to 0,
				// so it always stays inside mapTypes.
				if (mapIndex < 1)
					mapIndex++;
				else
					mapIndex = 0;

				int type = mapTypes[mapIndex];
				googleMap.setMapType(type);
			}
		});

		btnIn = (ImageButton) v.findViewById(R.id.btnIn);
		btnIn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				googleMap.animateCamera(CameraUpdateFactory.zoomIn());
			}
		});

		btnOut = (ImageButton) v.findViewById(R.id.btnOut);
		btnOut.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				googleMap.animateCamera(CameraUpdateFactory.zoomOut());
			}
		});

		btnMap = (ImageButton) v.findViewById(R.id.btnMap);
		btnMap.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Does nothing until setPins has stored a location.
				if (currentLocation != null) {
					// Jumps to zoom level 4 at the stored location, then animates in to zoom 14
					// over 2000 ms.
					googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
							new LatLng(currentLocation.getLatitude(),
									currentLocation.getLongitude()), 4));
					googleMap.animateCamera(CameraUpdateFactory.zoomTo(14),
							2000, null);
				}
			}
		});

		this.addView(v, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	/**
	 * Replaces everything drawn on the map with the route through pins and a marker for
	 * currentLocation. Either argument may be null: null pins skips the route, and a null
	 * currentLocation skips the marker and camera move and also clears the location used by
	 * btnMap.
	 */
	public void setPins(Location currentLocation, List<ILocation> pins) {

		if (googleMap == null) {

			Message msg = new Message();
			msg.what = Utils.ERROR_MSG_NO_GOOGLEMAP;
			mHandler.sendMessage(msg);
				
			return;
		}

		// Clearing first keeps repeated calls from stacking markers and polylines.
		googleMap.clear();
		
		if (pins != null) {

			PolylineOptions polylineOptions = new PolylineOptions();
			polylineOptions.width(12);
			polylineOptions.color(Color.BLACK);

			for (int i = 0; i < pins.size(); i ++) {

				ILocation location = pins.get(i);
				
				// With three pins, index 0 gets the start icon, index 2 the stop icon, and index 1
				// appears only on the line. With a single pin only the start marker is placed,
				// because index 0 never reaches the else-if.
				if (i == 0) {
					MarkerOptions markerOptions = new MarkerOptions()
							.position(new LatLng(location.getLatitude(), location.getLongitude()));
					markerOptions.icon(BitmapDescriptorFactory .fromResource(R.drawable.map_icon_map_start));
					googleMap.addMarker(markerOptions); 

				} else if (i == pins.size() - 1) { 
					MarkerOptions markerOptions = new MarkerOptions()
							.position(new LatLng(location.getLatitude(), location.getLongitude()));
					markerOptions.icon(BitmapDescriptorFactory .fromResource(R.drawable.map_icon_map_stop));
					googleMap.addMarker(markerOptions); 
				}
				
				// Every pin, including both ends, becomes a vertex of the 12-pixel black line; an
				// empty list still adds a polyline with no points.
				polylineOptions.add(new LatLng(location.getLatitude(), location.getLongitude()));
			}
				
			googleMap.addPolyline(polylineOptions);
		}
		
		this.currentLocation = currentLocation;
		if (currentLocation != null) {

			MarkerOptions markerOptions = new MarkerOptions()
					.position(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
			markerOptions.icon(BitmapDescriptorFactory .fromResource(R.drawable.map_icon_map_place));
			googleMap.addMarker(markerOptions);

			// Same zoom 4 to zoom 14 animation as the recenter button.
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
					new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()), 4));
			googleMap.animateCamera(CameraUpdateFactory.zoomTo(14), 2000, null);
		}
	}

	/**
	 * Slides the view right by its own width over 500 ms; fill-after keeps it at the end position,
	 * and the close button appears only after the slide ends.
	 */
	private void slideToRight(View view) {
		TranslateAnimation animate = new TranslateAnimation(0, view.getWidth(),
				0, 0);
		animate.setDuration(500);
		animate.setFillAfter(true);
		view.startAnimation(animate);

		animate.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				closeButton.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Slides the view back from its width offset to its laid-out position over 500 ms, hiding the
	 * close button as soon as the animation starts.
	 */
	private void slideToLeft(View view) {
		TranslateAnimation animate = new TranslateAnimation(view.getWidth(), 0,
				0, 0);
		animate.setDuration(500);
		animate.setFillAfter(true);
		view.startAnimation(animate);
		animate.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				closeButton.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
	}

	public void hideControlPanel() {
		// layoutControl is still null when initComponent returned early for lack of a map.
		if (layoutControl != null) {
			layoutControl.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The snapshot arrives asynchronously. It is written as screen.png in the external storage
	 * root, replacing any earlier file, and its absolute path is sent with what = msgID. On any
	 * exception the error is only logged and no message is sent; without a map nothing is sent.
	 * The PNG format ignores the quality value 90.
	 */
	public void getGoogleMapSnapshot(final int msgID) {
		if (googleMap == null) return;
		googleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {

			@Override
			public void onSnapshotReady(Bitmap bitmap) {

				FileOutputStream fos;
				try {
					String storageDirectory = Environment
							.getExternalStorageDirectory().toString();
					File sddir = new File(storageDirectory);
					if (!sddir.exists()) {
						sddir.mkdirs();
					}

					File file = new File(storageDirectory + File.separator
							+ "screen" + ".png");
					fos = new FileOutputStream(file);

					if (fos != null) {
						try {
							bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
						} finally {
							fos.close();
						}

						// The message is sent only after the stream is closed, so the receiver
						// gets a fully written file.
						Message msg = new Message();
						msg.what = msgID;
						msg.obj = file.getAbsolutePath();
						mHandler.sendMessage(msg);
					}

				} catch (Exception e) {
					// Logs the cause when there is one, otherwise the exception itself.
					Log.e("tag", String.valueOf(e.getCause() != null ? e.getCause() : e));
					e.printStackTrace();
				}
			}

		});
	}
}
