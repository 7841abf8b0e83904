/*
 * Shows a map with the selected training's recorded locations and the device's current position,
 * reloaded every twenty seconds. onCreate sets up location updates first, then builds the views,
 * then loads the pins and starts a timer that reloads them from the database. onLocationChanged
 * only updates currentLocation, which the next reload draws. The map view reports a missing map
 * app through mHandler, which shows a dialog that closes the screen. onDestroy clears isActive,
 * cancels the timer and stops location updates, and each button also cancels the timer before
 * finishing.
 */
package com.garrerio.bluetooth.le;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrerio.bluetooth.le.common.Constants;
import com.garrerio.bluetooth.le.common.Utils;
import com.garrerio.bluetooth.le.orm.DatabaseHelper;
import com.garrerio.bluetooth.le.orm.entity.ILocation;
import com.garrerio.bluetooth.le.view.MapView;
import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;

import java.sql.SQLException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MapActivity extends OrmLiteBaseActivity<DatabaseHelper> implements View.OnClickListener, LocationListener {
	
	private MapView mapView 			= null;
	private LinearLayout 	 layoutContent 		= null;
	private Button		 	 btnFinish     		= null;
	private ImageButton		 btnNav        	    = null;
	private ImageButton		 btnHome      		= null;
	private LocationManager  locationManager 	= null;
	private Location         currentLocation    = null;
	private List<ILocation>  locations   		= null;
	private Context mContext;
	
	/**
	 * chronoTicker drives the periodic reload; isActive keeps a tick that is already queued from
	 * loading after destroy.
	 */
	private Timer chronoTicker;
	private boolean isActive;
	
	private String provider = "";
	
	Dialog mErrorDialog;

	
	/**
	 * Receives messages from the map view; only ERROR_MSG_NO_GOOGLEMAP is handled, with a
	 * non-cancelable dialog whose OK closes the screen.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case Utils.ERROR_MSG_NO_GOOGLEMAP:
					mErrorDialog =new AlertDialog.Builder(MapActivity.this)	
							.setMessage("You don't install google map.")
							.setCancelable(false)
							.setPositiveButton("OK", new DialogInterface.OnClickListener(){
									public void onClick(DialogInterface dialog, int which) {
										mErrorDialog.cancel();
										finish();
									}
								}).create();	
					mErrorDialog.show();			
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_map);
		
		mContext = getBaseContext();
		
        // Location setup comes before loadMapContent so that currentLocation already holds the
        // last known fix when the first pins are drawn.
        initLocationManager();
		
		initComponent();
		
		loadMapContent();		
		
		// With a delay of 0 the timer calls loadMapContent right away on its own thread, so the
		// pins are loaded twice at startup.
		startTimer();
		isActive = true;
	}
	
	public void onDestroy(){
		isActive = false;
		if (chronoTicker != null){
			chronoTicker.cancel();
		}
		// Stops location callbacks to this activity.
		locationManager.removeUpdates(this);
		super.onDestroy();
	}
	
	private void initComponent() {
		//Google MAP
		mapView = new MapView(this,mHandler);
		
		layoutContent = (LinearLayout) findViewById(R.id.layoutContent);
		layoutContent.addView(mapView, fillParam());
		
		btnFinish = (Button) findViewById(R.id.btnFinish);
		btnFinish.setOnClickListener(this);
		
		btnNav = (ImageButton) findViewById(R.id.btnNav);
		btnNav.setOnClickListener(this);
		
		btnHome = (ImageButton) findViewById(R.id.btnHome);
		btnHome.setOnClickListener(this);
		
		TextView tv = (TextView)findViewById(R.id.txtTitle);
		tv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Quicksand-Bold.otf"));
		tv.setTextSize(20.0f);
		tv.setTextColor(getResources().getColorStateList(android.R.color.white));
		tv.setText(R.string.title_map);
	}
	
    private ViewGroup.LayoutParams fillParam() {
        return new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
    }
	
	/**
	 * Initialize location management system 
	 */
	private void initLocationManager() {
		// Get the location manager
			locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		
		    // Asks for a fine-accuracy provider with altitude, speed and bearing at medium power;
		    // passing true to getBestProvider limits the choice to enabled providers.
		    Criteria criteria = new Criteria();
		
		    criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
		    criteria.setAccuracy(Criteria.ACCURACY_FINE);
		    criteria.setAltitudeRequired(true);
		    criteria.setSpeedRequired(true);
		    criteria.setBearingRequired(true);
		    criteria.setCostAllowed(true);
		
			provider = locationManager.getBestProvider(criteria,true);
			
			// With location services off there is no provider, and no updates are asked for.
			if (provider != null)
				locationManager.requestLocationUpdates(provider, 1000*60 /*min seconds*/, 20 /*min meters*/, this);
		    
		    // The last GPS fix is preferred, with the network fix as fallback; if both are null,
		    // currentLocation stays null until an update arrives.
		    currentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		    
		    if (currentLocation == null) {
		    	currentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		    }
	}
	
	private void loadMapContent(){		
		try {
			// Without a helper nothing is queried and the pins are not redrawn.
			if(getHelper() == null) {
				return;
			}

			// Loads the selected training's locations, oldest first by created time; on
			// SQLException the previous list is kept and drawn again.
			locations = getHelper().getLocationDao().queryBuilder().orderBy("created", true).where().eq("trainingPK", Constants.selectedTraining.getTrainingPK()).query();								
 		} catch (SQLException e) {
 			e.printStackTrace();
 		}
 		
 		// The query runs on the calling thread (the timer's thread after startup), and only
 		// setPins is posted to the UI thread.
 		runOnUiThread(new Runnable() {
            @Override
            public void run() {
				mapView.setPins(currentLocation, locations);
			}
        });
	}
	
	private void startTimer() {		
		chronoTicker = new Timer();
		// Period 1000 * 20 ms = 20 s between reloads.
		chronoTicker.schedule(new TimerTask() {
			@Override
			public void run() {
				if (isActive){
					loadMapContent();
				}
			}
		},0,1000 * 20);
	}
	
	@Override
	public void onClick(View v) {
		
		// Finish and nav act the same; home also opens the home screen after finishing.
		if (v.equals(btnFinish)) {
			if (chronoTicker != null) chronoTicker.cancel();
			// Nulling the field makes onDestroy skip a second cancel.
			chronoTicker = null;
			finish();
		} 			
		else if (v.equals(btnNav)) {
			if (chronoTicker != null) chronoTicker.cancel();
			chronoTicker = null;
			finish();
		} 
		else if (v.equals(btnHome)){
			if (chronoTicker != null) chronoTicker.cancel();
			chronoTicker = null;
			finish();
			Intent intent = new Intent(getApplicationContext(),com.garrerio.bluetooth.le.home.HomeActivity.class);
    		startActivity(intent);			
		}
	}
	
	@Override
	public void onLocationChanged(Location location) {
		// The new position is only stored; the map shows it at the next timer reload.
		this.currentLocation = location;
	}

	/**
	 * Provider and status changes are ignored.
	 */
	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
