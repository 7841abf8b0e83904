/*
 * Runs a live workout screen: it scans for BLE fitness sensors through GarrerioBT, shows each
 * packet on metric panels and in a sensor list, and, once play is pressed, ticks a one-second
 * timer that folds sensor, GPS and elapsed time into a Training record saved with one ILocation
 * row per sample. Sensor callbacks and the timer share fields such as the latest readings,
 * last-packet timestamps and availability flags. trainingState gates most steps: 1 while timing, 2
 * while the stop dialog is pending, 3 when idle. onCreate must look up views before initInfo
 * writes to them. onResume starts scanning and a retry loop that onPause cancels.
 */
package com.garrerio.bluetooth.le;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.darvds.ribbonmenu.RibbonMenuView;
import com.darvds.ribbonmenu.iRibbonMenuCallback;
import com.flurry.android.FlurryAgent;
import com.garrerio.bluetooth.le.adapter.ActivityAdapter;
import com.garrerio.bluetooth.le.adapter.SensorAdapter;
import com.garrerio.bluetooth.le.cloud.SyncManager;
import com.garrerio.bluetooth.le.common.Constants;
import com.garrerio.bluetooth.le.common.Utils;
import com.garrerio.bluetooth.le.engine.IMEngine;
import com.garrerio.bluetooth.le.engine.IMFunctions;
import com.garrerio.bluetooth.le.engine.IMVoice;
import com.garrerio.bluetooth.le.entity.ActivityType;
import com.garrerio.bluetooth.le.entity.BSCInfo;
import com.garrerio.bluetooth.le.entity.Setting;
import com.garrerio.bluetooth.le.orm.DatabaseHelper;
import com.garrerio.bluetooth.le.orm.entity.ILocation;
import com.garrerio.bluetooth.le.orm.entity.Lap;
import com.garrerio.bluetooth.le.orm.entity.Training;
import com.garrerio.bluetooth.le.share.FacebookConnect;
import com.garrerio.bluetooth.le.share.TwitterConnect;
import com.garrerio.bluetooth.le.soleasoft.SWWeather;

import fr.garrerio.sdk.kernel.BLENotSupportedException;
import fr.garrerio.sdk.kernel.BLEUnstableException;
import fr.garrerio.sdk.kernel.BluetoothDisabledException;
import fr.garrerio.sdk.kernel.GarrerioBT;
import fr.garrerio.sdk.kernel.OnConnectListener;
import fr.garrerio.sdk.kernel.OnDataReceivedListener;
import fr.garrerio.sdk.kernel.OnDisconnectListener;
import fr.garrerio.sdk.kernel.OnExceptionListener;
import fr.garrerio.sdk.model.CardioSensorData;
import fr.garrerio.sdk.model.ComboCalculatedData;
import fr.garrerio.sdk.model.ComboSensorData;
import fr.garrerio.sdk.model.PowerSensorData;
import fr.garrerio.sdk.model.RunningSensorData;
import fr.garrerio.sdk.model.SensorData;
import fr.garrerio.sdk.model.SupportedService;
import fr.garrerio.sdk.util.Optional;

import java.io.File;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class WorkoutActivity extends Activity implements
View.OnClickListener,LocationListener,View.OnTouchListener {
	private final static String TAG = "WorkoutActivity";
	private GarrerioBT mGarrerioBT;
	/**
	 * Delays in milliseconds for mRetryScanTask: it rescans after 10 s while the wanted sensors
	 * are missing and after 1 min once they are in place; onResume also waits 10 s before the
	 * first retry.
	 */
	static final int SCAN_TIME_10S = 10000;
	static final int RETRY_TIME_1MIN = 60000;

	/**
	 * Services handed to startScan; onResume clears it and puts in allService, so every retry
	 * scans for the same list.
	 */
	List<SupportedService> mServicelist = new ArrayList<SupportedService>();
	/**
	 * Main-looper handler for retry, disconnect and lap-banner callbacks; posting them all here
	 * lets removeCallbacks cancel a pending retry by reference.
	 */
	Handler mUiThread = new Handler(Looper.getMainLooper());
	/**
	 * Self-rescheduling scan loop. Each run removes any queued copy of itself before posting the
	 * next, so at most one retry is pending however it was triggered: by onResume, by the sensor
	 * dialog's scan button or by its own delay.
	 */
	Runnable mRetryScanTask = new Runnable() {
		@Override
		public void run() {
			// The scan is posted rather than run inline, so it runs after this runnable has
			// already queued the next retry.
			mUiThread.post(new Runnable() {

				@Override
				public void run() {
					// Tells the user the link was lost before rescanning.
					if(mGarrerioBT.isDisconnected()) Toast.makeText(WorkoutActivity.this, R.string.connection_lost, Toast.LENGTH_LONG).show();
					try {
						mGarrerioBT.startScan(mServicelist);
					} catch (BLENotSupportedException e) {
						e.printStackTrace();
						mUiThread.removeCallbacks(mRetryScanTask);
					} catch (BluetoothDisabledException e) {
						e.printStackTrace();
						mUiThread.removeCallbacks(mRetryScanTask);
					}			
				}
			});

			mUiThread.removeCallbacks(mRetryScanTask);
			// Refreshes the isCombo and isHeartRate flags that the delay choice below reads.
			sensorAvailabilityQuickly();
			// The 1 min delay needs a connection and either an activity type other than 2 and 7,
			// or both combo and heart-rate data fresh. Example: type 2 with only a heart-rate
			// strap has isCombo false, so the next scan comes after 10 s; type 1 while connected
			// waits 1 min.
			if(!mGarrerioBT.isDisconnected() && (setting.getActivityType() != 2 && setting.getActivityType() != 7 || isCombo && isHeartRate)) {
				mUiThread.postDelayed(mRetryScanTask, RETRY_TIME_1MIN);
			} else {
				mUiThread.postDelayed(mRetryScanTask, SCAN_TIME_10S);
			}
		}
	};
	/**
	 * Packets are handled on the UI thread, since processing writes views and the fields the timer
	 * and dialogs read. The first packet after onCreate also reorders the panels, once, because
	 * pageNeedScroll is cleared right after.
	 */
	private OnDataReceivedListener mDataReceivedListener = new OnDataReceivedListener() {
		@Override
		public void onDataReceived(final SensorData data) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if(pageNeedScroll){
						ChangeOrderBySensorData(data);
						pageNeedScroll=false;
					}
					processSensorData(data);
				}
			});


		}	
	};

	/**
	 * Marks a newly connected peripheral with a status-only entry; sensorAvailability later
	 * replaces it under the same address with a type and the latest reading once data of that
	 * service arrives.
	 */
	private OnConnectListener mConnectListener = new OnConnectListener() {

		@Override
		public void onConnect(String peripheralAddress) {
			try {
				sensorMap.put(peripheralAddress, new JSONObject().put("status", true));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			sensorAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Drops the peripheral from the list and recomputes the availability flags 2 s later. A flag
	 * needs a packet under 2 s old, so a sensor that sent nothing since reads as absent by then:
	 * last packet at t, disconnect at t+x, check at t+x+2000, which is not below t+2000.
	 */
	private OnDisconnectListener mDisconnectListener = new OnDisconnectListener() {

		@Override
		public void onDisconnect(String peripheralAddress) {
			sensorMap.remove(peripheralAddress);
			sensorAdapter.notifyDataSetChanged();
			Toast.makeText(WorkoutActivity.this,peripheralAddress+" "+ getString(R.string.connection_lost), Toast.LENGTH_LONG).show();
			mUiThread.postDelayed(new Runnable() {
				@Override
				public void run() {
					sensorAvailabilityQuickly();
				}
			}, 2000);
		}
	};

	/**
	 * Only these three exception types produce a toast; any other exception from the SDK is
	 * dropped silently.
	 */
	private OnExceptionListener mExceptionListener = new OnExceptionListener() {

		@Override
		public void onException(Exception exception) {
			if(exception instanceof BLEUnstableException) {
				Toast.makeText(WorkoutActivity.this, R.string.ble_unstable, Toast.LENGTH_LONG).show();
			} else if(exception instanceof BluetoothDisabledException) {
				Toast.makeText(WorkoutActivity.this, R.string.ble_deactivated, Toast.LENGTH_LONG).show();
			} else if(exception instanceof BLENotSupportedException) {
				Toast.makeText(WorkoutActivity.this, R.string.ble_not_supported, Toast.LENGTH_LONG).show();
			}
		}
	};
	LinearLayout mLayoutPanel;
	LinearLayout mLayoutBottomBar;
	/**
	 * Large focus area; tapping it cycles which metric it mirrors.
	 */
	private LinearLayout mLayoutFocusData = null;
	/**
	 * True until the first packet after onCreate has reordered the panels.
	 */
	private boolean pageNeedScroll;
	/**
	 * Panel the focus area mirrors; null selects the current lap's duration.
	 */
	private LinearLayout mSelectPanel=null;
	/**
	 * Cycle order for the focus area, filled in initComponent; slot 0 holds null for the
	 * lap-duration view, so its indexes match the persisted FOCUSDATAINDEX.
	 */
	private List<LinearLayout> panelList=new ArrayList<LinearLayout>();
	LinearLayout mLayoutDistance;
	LinearLayout mLayoutSpeed;
	LinearLayout mLayoutCalories;
	LinearLayout mLayoutHeartRate;
	LinearLayout mLayoutPower;
	LinearLayout mLayoutCadence;
	/**
	 * Index into panelList, restored from and saved to the "workout" preferences.
	 */
	private int FocusDataIndex=0;
	private RelativeLayout play_group;
	private RelativeLayout pause_group;
	private TextView labelDistance;
	private TextView labelSpeed;
	private TextView labelCalorie;
	private TextView labelHeart;
	private TextView labelPower;
	private TextView labelCadence;
	private HorizontalScrollView horizontalScrollView1;
	private TextView mTextBlink;
	private TextView mTextHeartRate = null;
	private TextView mTextPower = null;
	private TextView mTextDistance = null;
	private TextView mTextSpeed = null;
	private TextView mTextCalorie = null;
	private TextView mTextCadence = null;
	private TextView mTextGoal = null;
	private TextView mTextDistanceAVG = null;
	private TextView mTextDistanceMIN = null;
	private TextView mTextPowerAVG = null;
	private TextView mTextPowerMAX = null;
	private TextView mTextHeartRateAVG = null;
	private TextView mTextHeartRateMAX = null;
	private TextView mTextSpeedAVG = null;
	private TextView mTextSpeedMAX = null;
	private TextView mTextCalorieAVG = null;
	private TextView mTextCalorieMAX = null;
	private TextView mTextCadenceAVG  = null;
	private TextView mTextCadenceMAX = null;
	private TextView mLabelDistanceAvg;
	private TextView mLabelDistanceMin;
	private TextView mLabelSpeedAvg;
	private TextView mLabelSpeedMax;
	private TextView mLabelCalorieAvg;
	private TextView mLabelCalorieMax;
	private TextView mLabelPowerAvg;
	private TextView mLabelPowerMax;
	private TextView mLabelHeartAvg;
	private TextView mLabelHeartMax;
	private TextView mLabelCadenceAvg;
	private TextView mLabelCadenceMax;
	private TextView mTextSecondVal1;
	private TextView mTextSecondVal2;
	private TextView mTextSecondUnit1;
	private TextView mTextSecondUnit2;
	private TextView mTextFocusDataName;
	private TextView mTextFocusDataUnit;
	private TextView mTextFocusDataValue;
	/**
	 * Timer that animates the scan button text; cancelled and replaced on each scan press, and
	 * cleared after 10 s.
	 */
	private Timer scanTicker = null;
	/**
	 * Connected sensors keyed by peripheral address, shared with sensorAdapter, which renders it;
	 * every change is followed by notifyDataSetChanged. LinkedHashMap keeps first-insertion order
	 * when an entry is replaced under the same key.
	 */
	private Map<String,JSONObject> sensorMap = new LinkedHashMap<String, JSONObject>();
	private SensorAdapter sensorAdapter;
	/**
	 * Sum of the distance increments from consecutive combo packets; reset in initInfo and copied
	 * into the training when sensor distance is used.
	 */
	private double distanceComboTotal = 0;
	/**
	 * Static, so it outlives this activity instance; assigned only while it is still null, that is
	 * from the first combo packet.
	 */
	private static ComboSensorData latestComboSensorData = null;

	/**
	 * Reorders the metric panels from the first packet's type: combo or footpod data put cadence
	 * third after distance and speed, heart-rate or power data put heart rate third. Any other
	 * type keeps the layout order. Each branch removes all views and re-adds the same six panels.
	 */
	private void ChangeOrderBySensorData(SensorData data) {
		if(data.getType().equals("combo")||data.getType().equals("speedCadenceDistance")){
			mLayoutPanel.removeAllViews();
			mLayoutPanel.addView(mLayoutDistance);
			mLayoutPanel.addView(mLayoutSpeed);
			mLayoutPanel.addView(mLayoutCadence);
			mLayoutPanel.addView(mLayoutCalories);
			mLayoutPanel.addView(mLayoutHeartRate);
			mLayoutPanel.addView(mLayoutPower);
		}
		else if(data.getType().equals("heartrate")||data.getType().equals("power")){
			mLayoutPanel.removeAllViews();
			mLayoutPanel.addView(mLayoutDistance);
			mLayoutPanel.addView(mLayoutSpeed);
			mLayoutPanel.addView(mLayoutHeartRate);
			mLayoutPanel.addView(mLayoutCalories);
			mLayoutPanel.addView(mLayoutPower);
			mLayoutPanel.addView(mLayoutCadence);
		}

	}

	/**
	 * Shared objects from the IMEngine singleton, fetched in initInfo; setting changes persist
	 * through updateProfile.
	 */
	Setting setting=null;
	IMFunctions function=null;
	IMVoice voice=null;

	/**
	 * Record of the current session; initInfo replaces it with a new instance, so anything that
	 * needs the finished one must take the reference first.
	 */
	private Training training;
	/**
	 * Samples saved this session, in order; empty means saveData has not yet created the training
	 * row.
	 */
	private ArrayList<ILocation> locations;
	private boolean isGeoLocalized;
	/**
	 * Set once the goal-reached announcement has been spoken so it is not repeated.
	 */
	private boolean isObjectiveAudio;
	LocationManager locationManager=null;
	/**
	 * Previous and latest fixes; onLocationChanged shifts them and getSpeed treats equal
	 * coordinates as no movement.
	 */
	Location oldLocation=null;
	Location hereLocation=null;
	private String provider=null;
	/**
	 * Availability flags, recomputed by sensorAvailabilityQuickly from packet timestamps.
	 */
	private boolean isHeartRate;
	private boolean isCombo;
	private boolean isCrankRate;
	private boolean isPower;
	private boolean isFootpod;
	private boolean isSensor;

	/**
	 * Previous raw combo packet, paired with the next one to build calculatedCombo.
	 */
	private ComboSensorData sensorCombo;
	/**
	 * Values derived from the last two combo packets: speed, cadence, wheel frequency and distance
	 * increment.
	 */
	private ComboCalculatedData calculatedCombo;
	private CardioSensorData heartRate;
	private PowerSensorData powerRate;
	private RunningSensorData runningData;
	/**
	 * Footpod reading at the previous save; empty until the first footpod distance step.
	 */
	private Optional<RunningSensorData> previousRunningData;
	/**
	 * Filled by IMFunctions.setDisplayContext; its sec1 and sec2 codes choose the two secondary
	 * fields in displayData.
	 */
	private JSONObject displayContext;

	/**
	 * chronoStart is when initInfo ran, chronoEnd the last timer tick, and chronoTime the
	 * milliseconds counted only while the state was 1.
	 */
	private long chronoStart;
	private long chronoEnd;
	private long chronoTime;
	private int totalSteps;
	private int totalHAccuracy;
	private int totalVAccuracy;

	/**
	 * When saveData last ran; the timer and the idle display refresh both wait until more than 2 s
	 * have passed since then.
	 */
	private double lastFitnessRefresh;
	/**
	 * Arrival time of the latest packet per sensor kind; fresh means within 2 s for availability
	 * and within 8 s for values saved into the training.
	 */
	private double lastCombo;
	private double lastPower;
	private double lastHeartRate;
	private double lastFootpod;
	/**
	 * Times of the last audio cue and zone alarms, used to space them out.
	 */
	private double lastVoice;
	private double lastOutHeartZone;
	private double lastOutPowerZone;

	/**
	 * Counts saved samples; calories are recomputed on every sixth.
	 */
	private int CalorieCount=0;
	private ImageButton navButton;
	private ImageButton btnHome;
	private Button activityButton;
	private Button sensorButton;
	private Button lapButton;
	private Button btnHrZone;
	private Button btnPowerZone;
	private Button playButton;
	private Button pauseButton;
	private Button mapButton;
	private TextView txtActivityName;
	/**
	 * 1 while timing, 2 while the stop dialog is pending, 3 when idle or stopped.
	 */
	private int trainingState;
	private Dialog activityDialog;
	
	
	private ImageView mGoalImageDistance;
	private ImageView mGoalImageTime;
	private ImageView mGoalImageCalorie;
	
	private SeekBar mGoalSeekDistance;
	private SeekBar mGoalSeekTime;
	private SeekBar mGoalSeekCalorie;
	
	private TextView mGoalTextDistance;
	private TextView mGoalTextTime;
	private TextView mGoalTextCalorie;
	
	private Dialog goalDialog;
	/**
	 * Goal type picked in the goal dialog, written to setting only by validateGoal.
	 */
	private int trainingType;
	private TextView mTextTime;
	private TextView mTextLaps;
	private Timer chronoTicker;

	private LinearLayout.LayoutParams menuParams;
	private LinearLayout.LayoutParams contentParams;
	private View menu;
	private View content;

	private int menuPadding = 0;

	/**
	 * Bounds for menuParams.leftMargin while ScrollTask slides the menu.
	 */
	private int leftEdge;
	private int rightEdge = 0;

	private boolean isMenuVisible = false;
	private int screenWidth;
	private int delta;
	private SeekBar mGoalSlider;
	private RibbonMenuView menuView;

	/**
	 * Copies the packet's speed and cadence counts and times into the shared BSCInfo. From the
	 * second packet on it also copies cadence and wheel frequency from calculatedCombo;
	 * processSensorData calls this before rebuilding calculatedCombo, so those values come from
	 * the previous pair of packets.
	 */
	private void saveBscDataValue(ComboSensorData data){
		BSCInfo bscinfo=IMEngine.getInstance().bscInfo;
		if(latestComboSensorData==null){
			latestComboSensorData= data;		
		}
		else{
			double cadence=calculatedCombo.getCadence();
			double speed=calculatedCombo.getSpeed();
			double wheelfrequency=calculatedCombo.getWheelFrequency();
			Log.v("garreRio BT SDK", "calculate value: "+"crankRate = "+cadence+
					" sensorSpeed = "+speed+" frequenceWheel = "+wheelfrequency);
			bscinfo.setFrequenceWheel(calculatedCombo.getWheelFrequency());
			bscinfo.setCrankRate(calculatedCombo.getCadence());
		}
		bscinfo.setSpeedCount(data.getSpeedCount());
		bscinfo.setSpeedTime(data.getSpeedTime());
		bscinfo.setCadenceCount(data.getCadenceCount());
		bscinfo.setCadenceTime(data.getCadenceTime());
	}
	/**
	 * Stores each packet by type with its arrival time, then flashes the matching value, refreshes
	 * availability and, when not timing, shows the packet directly.
	 */
	private void processSensorData(SensorData data) {
		if(data.getType().equals("combo")){
			saveBscDataValue((ComboSensorData) data);
			lastCombo = Utils.getGMTNow();
			// The old sensorCombo is paired with the new packet before being replaced, so the
			// order of these two lines matters; before the first combo packet it is null.
			calculatedCombo = new ComboCalculatedData(sensorCombo, (ComboSensorData)data, setting.getWheelCircumference()/1000.);
			sensorCombo = (ComboSensorData) data;
			// Accumulates even while idle; initInfo resets the total when a new session starts.
			distanceComboTotal += calculatedCombo.getDistance();
		} else if(data.getType().equals("power")){
			powerRate = (PowerSensorData) data;
			lastPower = Utils.getGMTNow();
		} else if(data.getType().equals("heartrate")){
			heartRate = (CardioSensorData) data;
			lastHeartRate = Utils.getGMTNow();
		} else if(data.getType().equals("bloodpressure")){

		} else if(data.getType().equals("speedCadenceDistance")){
			int activityType=setting.getActivityType();
			// Footpod data counts only for activity types 1, 4, 11, 14, 15 and 17; for others the
			// method returns here, so no blink, availability update or display follows.
			if(1 ==activityType
					||14 ==activityType
					||15 ==activityType
					||17 ==activityType
					||4 ==activityType
					||11 ==activityType){
				runningData = (RunningSensorData) data;
				lastFootpod = Utils.getGMTNow();
			}
			else return;
		}
		Log.v("garreRio BT SDK", "sensor data received: "+data.getType());
		// Each packet toggles its value's color, a visible pulse of incoming data.
		if(data.getType().equals("combo")||data.getType().equals("speedCadenceDistance")) 
			blink(mTextCadence);
		else if(data.getType().equals("power")) blink(mTextPower);
		else if(data.getType().equals("heartrate")) blink(mTextHeartRate);		

		//sensor availability update
		sensorAvailability(data);
		// While timing, updateChronometer drives the display from the training; otherwise values
		// come straight from the packet, and the display context is rebuilt once more than 2 s
		// have passed since the last save.
		if(trainingState != 1) {
			if(Utils.getGMTNow() - lastFitnessRefresh > 2000) {
				setDisplayContext();
			} 
			displayLiveData(data);
		}
	}

	/**
	 * Side menu items open the power zone, heart zone or history screens; other item ids do
	 * nothing.
	 */
	private void initMenuValues() {
		menuView = (RibbonMenuView)findViewById(R.id.workoutMenuView);
		menuView.setWithSwitchButton(false);
		menuView.setMenuClickCallback(new iRibbonMenuCallback(){
			@Override
			public void RibbonMenuItemClick(int itemId) {
				if (itemId == R.id.itemPowerZone) {
					Intent intent = new Intent(WorkoutActivity.this,PowerZoneActivity.class);
					startActivity(intent);
				} 
				if (itemId == R.id.itemHrZone) {
					Intent intent = new Intent(WorkoutActivity.this,HeartZoneActivity.class);
					startActivity(intent);
				}
				if (itemId == R.id.itemHistory) {
					Intent intent = new Intent(WorkoutActivity.this,HistoryActivity.class);
					startActivity(intent);
				}
			}
		});

		menuView.setMenuItems(R.menu.workoutmain_menu);
	}
	/**
	 * The sign of the step picks the direction: +30 px per step opens the menu, -30 closes it.
	 */
	private void scrollToMenu() {
		new ScrollTask().execute(30);
	}
	private void scrollToContent() {
		new ScrollTask().execute(-30);
	} 
	/**
	 * Moves the menu's left margin in steps every 10 ms on a background thread and applies each
	 * step on the UI thread through publishProgress. The margin is clamped to [leftEdge,
	 * rightEdge]: with leftEdge -300 and rightEdge 0, opening publishes -270 up to 0, then the
	 * next step, 30, is clamped to 0 and the loop ends.
	 */
	class ScrollTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... speed) {
			int leftMargin = menuParams.leftMargin;

			// Move the margin step by step until an edge is reached
			while (true) {
				leftMargin = leftMargin + speed[0];
				if (leftMargin > rightEdge) {
					leftMargin = rightEdge;
					break;
				}
				if (leftMargin < leftEdge) {
					leftMargin = leftEdge;
					break;
				}
				publishProgress(leftMargin);
				// Sleep for 10 ms
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Visibility follows the direction moved, not the final margin.
			if (speed[0] > 0) {
				isMenuVisible = true;
			} else {
				isMenuVisible = false;
			}
			return leftMargin;
		}

		@Override
		protected void onProgressUpdate(Integer... leftMargin) {
			menuParams.leftMargin = leftMargin[0];
			menu.setLayoutParams(menuParams);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Applies the clamped end value, which the last published step may fall short of:
			// starting at -290 with +30, the last step published is -20 and this sets 0.
			menuParams.leftMargin = result;
			menu.setLayoutParams(menuParams);
		}
	}
	/**
	 * Closes the menu at once, without animation.
	 */
	private void hideMenu() {
		isMenuVisible = false;
		menuParams.leftMargin = leftEdge;
		menu.setLayoutParams(menuParams);
	}

	/**
	 * Share switches and tokens, each read from its own preference file.
	 */
	SharedPreferences facebookPreferences;
	SharedPreferences twitterPreferences;
	boolean shareFacebook;
	boolean shareTwitter;
	/**
	 * Order matters: views are looked up first, labels and initInfo then write to them, and
	 * initInfo sets isGeoLocalized, which decides whether location updates are requested.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_workout_setting);			
		initMenuValues();
		RelativeLayout mainlayout=(RelativeLayout)findViewById(R.id.mainlayout);
		// Wallpaper preference: "none" keeps the layout background, four fixed names select
		// built-in drawables, and anything else is read as an image file path; a file that cannot
		// be decoded leaves the background unchanged.
		SharedPreferences wallpaperPreferences =getSharedPreferences("wallpapersetting", MODE_PRIVATE);
		String  wallpaperPath =wallpaperPreferences.getString("path", "none");
		if (!wallpaperPath.equals("none")) {
			if (wallpaperPath.equals("default0")) {
				mainlayout.setBackgroundResource(R.drawable.wallpaper0);
			} 
			else if (wallpaperPath.equals("default1")) {
				mainlayout.setBackgroundResource(R.drawable.wallpaper1);
			} 
			else if (wallpaperPath.equals("default2")) {
				mainlayout.setBackgroundResource(R.drawable.wallpaper2);
			} 
			else if (wallpaperPath.equals("default3")) {
				mainlayout.setBackgroundResource(R.drawable.wallpaper3);
			} 
			else {
				try {
					File file= new File (wallpaperPath);
					Drawable d= Drawable.createFromPath(file.getAbsolutePath());
					if (d != null) mainlayout.setBackground(d);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Share switches are read once here; changes made elsewhere while this screen exists are
		// not picked up.
		twitterPreferences = getSharedPreferences("twitter", MODE_PRIVATE);
		facebookPreferences = getSharedPreferences("facebook", MODE_PRIVATE);
		shareTwitter=twitterPreferences.getBoolean("twitterEnable", false);
		shareFacebook=facebookPreferences.getBoolean("facebookEnable", false);

		initComponent();		
		initLabels();
		initInfo();
		if (isGeoLocalized) {
			initLocationManager();
		}
		// Creates the SDK client and registers all callbacks before onResume starts the first
		// scan.
		mGarrerioBT= GarrerioBT.Factory.newInstance(getApplicationContext());
		mGarrerioBT.connectCallback(mConnectListener);
		mGarrerioBT.addCallback(mDataReceivedListener);
		mGarrerioBT.disconnectCallback(mDisconnectListener);
		mGarrerioBT.exceptionCallback(mExceptionListener);
		// Lets the first packet reorder the panels.
		pageNeedScroll=true;
		SyncManager.getInstance().launchSync(this);
	}
	/**
	 * Releases what this screen acquired: the data callback, the BLE connection (disconnect with
	 * an empty Optional), the chronometer timer and location updates.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mGarrerioBT.removeCallback(mDataReceivedListener);
		mGarrerioBT.disconnect(new Optional<String>());
		if (chronoTicker != null) chronoTicker.cancel();
		if (locationManager != null) locationManager.removeUpdates(this);
	}
	/**
	 * Fills the panel titles and their avg, min and max captions from string resources; distance
	 * uses min where the others use max.
	 */
	private void initLabels() {
		mLabelDistanceAvg.setText(getResources().getString(R.string.avg));
		mLabelDistanceMin.setText(getResources().getString(R.string.min));
		mLabelSpeedAvg.setText(getResources().getString(R.string.avg));
		mLabelSpeedMax.setText(getResources().getString(R.string.max));
		mLabelCalorieAvg.setText(getResources().getString(R.string.avg));
		mLabelCalorieMax.setText(getResources().getString(R.string.max));
		mLabelPowerAvg.setText(getResources().getString(R.string.avg));
		mLabelPowerMax.setText(getResources().getString(R.string.max));
		mLabelCadenceAvg.setText(getResources().getString(R.string.avg));
		mLabelCadenceMax.setText(getResources().getString(R.string.max));
		mLabelHeartAvg.setText(getResources().getString(R.string.avg));
		mLabelHeartMax.setText(getResources().getString(R.string.max));

		labelDistance.setText(getResources().getString(R.string.distance));
		labelSpeed.setText(getResources().getString(R.string.speed));
		labelCalorie.setText(getResources().getString(R.string.calorie));
		labelHeart.setText(getResources().getString(R.string.heart));
		labelPower.setText(getResources().getString(R.string.power));
		labelCadence.setText(getResources().getString(R.string.cadence));
	}
	/**
	 * Starts a fresh session: new training and sample list, zeroed counters and views, state 3,
	 * and the chronometer reference times set to now. Called from onCreate, setActivity, the stop
	 * dialog and startTraining unless resuming from state 2. The sensor fields get objects
	 * reporting zero, so saveData and the display can read them before any packet arrives.
	 */
	private void initInfo() {
		clearData();
		setting = IMEngine.getInstance().setting;
		function = IMEngine.getInstance().functions;
		voice = IMEngine.getInstance().voice;
		training = new Training();
		locations = new ArrayList<ILocation>();
		displayContext = new JSONObject();
		setDisplayContext();
		trainingState = 3;

		chronoStart = Utils.getGMTNow();
		chronoTime = 0;
		chronoEnd = chronoStart;
		totalSteps = 0;
		totalHAccuracy = 0;
		totalVAccuracy = 0;
		distanceComboTotal=0;
		// Starting with both fixes equal makes getSpeed report 0 until the next fix; from onCreate
		// both are still null here, and initLocationManager sets them afterwards.
		oldLocation=hereLocation;
		powerRate = new PowerSensorData() {
			@Override
			public int getPower() {
				return 0;
			}
			@Override
			public String getAddress() {
				return "00:00:00:00:00";
			}
		};

		heartRate = new CardioSensorData() {
			@Override
			public int getHeartrate() {
				return 0;
			}
			@Override
			public List<Integer> getRRInterval() {
				return new ArrayList<Integer>();
			}
			@Override
			public String getAddress() {
				return "00:00:00:00:00";
			}
		};

		// Replaced as soon as the first combo packet is processed.
		calculatedCombo = new ComboCalculatedData(null,null,1.0);

		runningData = new RunningSensorData() {
			@Override
			public int getTotalDistance() {
				return 0;
			}

			@Override
			public double getInstantaneousSpeed() {
				return 0;
			}

			@Override
			public int getInstantaneousCadence() {
				return 0;
			}

			@Override
			public String getAddress() {
				return "00:00:00:00:00";
			}
		};

		// Empty, so the first footpod distance step has no previous reading to subtract.
		previousRunningData = new Optional<RunningSensorData>();

		// Starting these at now makes the first audio cue and zone alarms wait a full interval.
		lastVoice = Utils.getGMTNow();
		lastOutHeartZone=Utils.getGMTNow();
		lastOutPowerZone=Utils.getGMTNow();
		// Recomputed from the current activity type, which setActivity may have changed.
		isGeoLocalized = function.isGeolocalizedActivity(setting.getActivityType());

		mTextHeartRate.setText("0");
		mTextPower.setText("0");
		mTextDistance.setText("0");
		mTextSpeed.setText("0");
		mTextCalorie.setText("0");
		mTextCadence.setText("0");
		mTextTime.setText("00:00:00");
		mTextGoal.setText("0");

		mTextDistanceAVG.setText("0");
		mTextDistanceMIN.setText("0");
		mTextPowerAVG.setText("0");
		mTextPowerMAX.setText("0");
		mTextHeartRateAVG.setText("0");
		mTextHeartRateMAX.setText("0");
		mTextSpeedAVG.setText("0");
		mTextSpeedMAX.setText("0");
		mTextCalorieAVG.setText("0");
		mTextCalorieMAX.setText("0");
		mTextCadenceAVG.setText("0");
		mTextCadenceMAX.setText("0");
		mGoalSlider.setProgress(0);
		
		mTextHeartRate.setTextColor(Color.BLACK);
		mTextPower.setTextColor(Color.BLACK);
		mTextCadence.setTextColor(Color.BLACK);

		// With state 3 this shows the play group and collapses the pause slider.
		manageChrono();
		displayGoal();
		displayActivity();
		displayFocusData();
	}

	/**
	 * Shows one of the two control groups by giving the other a height of 0: the pause slider
	 * while timing (state 1), the play button otherwise.
	 */
	private void manageChrono() {
		if (trainingState == 1) {
			pause_group.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			play_group.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0));
		} else {
			pause_group.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0));
			play_group.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}
	/**
	 * Asks the best enabled provider for these criteria for updates at most every 30 s or 20 m,
	 * and seeds the current fix from the last known GPS fix, else the network one, registering
	 * network updates in that case. With no fix at all it asks whether to go on without location:
	 * Yes clears isGeoLocalized and No closes the screen.
	 */
	private void initLocationManager() {
		//Get the location manager
		locationManager = (LocationManager) WorkoutActivity.this.getSystemService(Context.LOCATION_SERVICE);
		//Define the criteria how to select the location provider
		Criteria criteria = new Criteria();
		criteria.setPowerRequirement(Criteria.POWER_MEDIUM); 
		//fine
		criteria.setAccuracy(Criteria.ACCURACY_FINE);  
		criteria.setAltitudeRequired(true);  
		criteria.setSpeedRequired(true);
		criteria.setBearingRequired(true);
		criteria.setCostAllowed(true); 
		//get the best provider (GPS or Network)
		provider = locationManager.getBestProvider(criteria, true);

		//The preferred way of getting the best location is to register a location listener with the location manager to receive location updates
		// With location services off there is no provider, and no updates are asked for.
		if (provider != null) locationManager.requestLocationUpdates(provider, 30000, 20, this);
		// Reads the GPS fix even when a different provider was chosen above.
		hereLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

		if(hereLocation==null){
			hereLocation =locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (hereLocation != null) {
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,30000, 20, this);
			}else{
				// Only logs the candidate providers; no updates are requested in this branch.
				List<String> list = locationManager.getProviders(criteria,false);
				if(list!=null){
					Log.i("location provider list:",list.toString());
				}
			}
		}
		if (hereLocation==null){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Location not available, make sure service location is enable, Do you want to continue?")
			.setCancelable(false)
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					isGeoLocalized=false;
				}
			})
			.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					finish();
				}
			});	
			AlertDialog alert = builder.create();
			alert.show();
		}else{
			// Seeds the previous fix so getSpeed has one to compare with.
			oldLocation=hereLocation;
		}
	}

	/**
	 * Grows the view from nothing to 120% of its size around its centre over 600 ms; fill-after
	 * keeps it at that scale. The listener does nothing.
	 */
	private void startAnimation(View v) {
		AnimationSet set = new AnimationSet(true);
		ScaleAnimation sa= new ScaleAnimation(0,1.2f,0,1.2f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		sa.setDuration(600);
		sa.setAnimationListener(  new Animation.AnimationListener() {  

			public void onAnimationEnd(Animation animation) { 
			}  

			public void onAnimationRepeat(Animation animation) {  
			} 

			public void onAnimationStart(Animation animation) {  
			}  
		});  
		set.addAnimation(sa);
		set.setFillAfter(true);
		set.setFillBefore(true);
		v.setAnimation(set);
	}

	/**
	 * Looks up every view used later and wires the listeners; it must run before initLabels and
	 * initInfo, which write to these views.
	 */
	private void initComponent() {	
		play_group= (RelativeLayout) findViewById(R.id.play_group);
		pause_group= (RelativeLayout) findViewById(R.id.pause_group);
		horizontalScrollView1= (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
		mLayoutPanel = (LinearLayout) findViewById(R.id.layoutPanel);		
		mLayoutDistance = (LinearLayout) findViewById(R.id.layoutDistance);
		mLayoutSpeed = (LinearLayout) findViewById(R.id.layoutSpeed);
		mLayoutCalories = (LinearLayout) findViewById(R.id.layoutCalories);
		mLayoutHeartRate = (LinearLayout) findViewById(R.id.layoutHeartRate);
		mLayoutPower = (LinearLayout) findViewById(R.id.layoutPower);
		mLayoutCadence = (LinearLayout) findViewById(R.id.layoutCadence);
		mLayoutBottomBar= (LinearLayout) findViewById(R.id.layout_bottom);
		mLayoutFocusData=(LinearLayout) findViewById(R.id.focusDataValue);
		// The order added here is the focus area's cycle order: lap duration, distance, speed,
		// calories, heart rate, power, cadence.
		panelList.add(null);
		panelList.add(mLayoutDistance);
		panelList.add(mLayoutSpeed);
		panelList.add(mLayoutCalories);
		panelList.add(mLayoutHeartRate);
		panelList.add(mLayoutPower);
		panelList.add(mLayoutCadence);
		FocusDataIndex = getSharedPreferences("workout", MODE_PRIVATE).getInt("FOCUSDATAINDEX", 0);
		mSelectPanel = panelList.get(FocusDataIndex);	
		mLayoutFocusData.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Wraps with modulo 7: from cadence at index 6 the next tap gives 0, the
				// lap-duration view. The new index is saved at once with commit.
				FocusDataIndex = (FocusDataIndex+1)%panelList.size();
				mSelectPanel = panelList.get(FocusDataIndex);
				startAnimation(mLayoutFocusData);
				getSharedPreferences("workout", MODE_PRIVATE).edit().putInt("FOCUSDATAINDEX", FocusDataIndex).commit();
				displayFocusData();	
			}
		});	

		mGoalSlider = (SeekBar) findViewById(R.id.goalSlider); 
		// The goal slider is display-only; displayData sets its progress.
		mGoalSlider.setEnabled(false);
		playButton= (Button) findViewById(R.id.btnPlay);
		playButton.setOnClickListener(this);
		pauseButton = (Button) findViewById(R.id.btnPause);
		// The pause button is dragged rather than tapped; onTouch handles it.
		pauseButton.setOnTouchListener(this);
		lapButton =  (Button) findViewById(R.id.btnLaps);
		lapButton.setOnClickListener(this);
		mTextGoal =  (TextView) findViewById(R.id.textGoal);

		mTextTime = (TextView) findViewById(R.id.textTime);
		mTextBlink= (TextView) findViewById(R.id.textBlink);
		mTextBlink.setText(getResources().getText(R.string.fitnessSlidePause));
		mTextLaps= (TextView) findViewById(R.id.textLaps);
		// Fades the hint text in and out every second, forever; the lap banner in onClick stops
		// and restarts it.
		AlphaAnimation anim = new AlphaAnimation(0.0f,1.0f);  
		anim.setDuration(1000);  
		anim.setStartOffset(20);  
		anim.setRepeatMode(Animation.REVERSE);  
		anim.setRepeatCount(Animation.INFINITE);  
		mTextBlink.startAnimation(anim);    
		mTextDistanceAVG =  (TextView) findViewById(R.id.textDistanceAVG);
		mTextDistanceMIN =  (TextView) findViewById(R.id.textDistanceMin);
		mTextSpeedAVG =  (TextView) findViewById(R.id.textSpeedAVG);
		mTextSpeedMAX=  (TextView) findViewById(R.id.textSpeedMax);
		mTextCadenceAVG =  (TextView) findViewById(R.id.textCadenceAVG);
		mTextCadenceMAX =  (TextView) findViewById(R.id.textCadenceMax);
		mTextCalorieAVG =  (TextView) findViewById(R.id.textCalorieAVG);
		mTextCalorieMAX =  (TextView) findViewById(R.id.textCalorieMax);
		mTextPowerMAX =  (TextView) findViewById(R.id.textPowerMax);			 
		mTextPowerAVG =  (TextView) findViewById(R.id.textPowerAVG);
		mTextHeartRateMAX =  (TextView) findViewById(R.id.textHeartRateMax);		
		mTextHeartRateAVG =  (TextView) findViewById(R.id.textHeartRateAVG);
		labelDistance= (TextView) findViewById(R.id.labelDistance);
		labelSpeed=(TextView) findViewById(R.id.labelSpeed);
		labelCalorie=(TextView) findViewById(R.id.labelCalorie);
		labelHeart=(TextView) findViewById(R.id.labelHeart);
		labelPower=(TextView) findViewById(R.id.labelPower);
		labelCadence=(TextView) findViewById(R.id.labelCadence);		
		mLabelDistanceAvg = (TextView) findViewById(R.id.labelDistanceAvg);
		mLabelDistanceMin = (TextView) findViewById(R.id.labelDistanceMin);
		mLabelSpeedAvg = (TextView) findViewById(R.id.labelSpeedAvg);
		mLabelSpeedMax = (TextView) findViewById(R.id.labelSpeedMax);
		mLabelCalorieAvg = (TextView) findViewById(R.id.labelCalorieAvg);
		mLabelCalorieMax = (TextView) findViewById(R.id.labelCalorieMax);
		mLabelPowerAvg = (TextView) findViewById(R.id.labelPowerAvg);
		mLabelPowerMax = (TextView) findViewById(R.id.labelPowerMax);
		mLabelHeartAvg = (TextView) findViewById(R.id.labelHeartRateAvg);
		mLabelHeartMax = (TextView) findViewById(R.id.labelHeartRateMax);
		mLabelCadenceAvg = (TextView) findViewById(R.id.labelCadenceAvg);
		mLabelCadenceMax = (TextView) findViewById(R.id.labelCadenceMax);
		mTextSecondVal1 = (TextView) findViewById(R.id.textSecondVal1);
		mTextSecondVal2 = (TextView) findViewById(R.id.textSecondVal2);
		mTextSecondUnit1 = (TextView) findViewById(R.id.textSecondUnit1);
		mTextSecondUnit2 = (TextView) findViewById(R.id.textSecondUnit2);
		mTextFocusDataName = (TextView) findViewById(R.id.textFocusDataName);
		mTextFocusDataUnit = (TextView) findViewById(R.id.textFocusDataUnit);
		mTextFocusDataValue= (TextView) findViewById(R.id.textFocusDataValue);
		mTextHeartRate =  (TextView) findViewById(R.id.textHeartRate);
		mTextPower =  (TextView) findViewById(R.id.textPower);			
		mTextDistance =  (TextView) findViewById(R.id.textDistance);			
		mTextSpeed =   (TextView) findViewById(R.id.textSpeed);		
		mTextCalorie =  (TextView) findViewById(R.id.textCalories);			
		mTextCadence =  (TextView) findViewById(R.id.textCadence);
		navButton = (ImageButton) findViewById(R.id.btnNav);
		navButton.setOnClickListener(this);
		btnHome = (ImageButton) findViewById(R.id.btnHome);
		btnHome.setOnClickListener(this);
		activityButton = (Button) findViewById(R.id.btnActivity);
		activityButton.setOnClickListener(this);
		mapButton = (Button) findViewById(R.id.btnMap);
		mapButton.setOnClickListener(this);
		sensorButton = (Button) findViewById(R.id.btnSensors);
		sensorButton.setOnClickListener(this);
		// The adapter reads sensorMap directly, so entries added later show up after
		// notifyDataSetChanged.
		sensorAdapter = new SensorAdapter(this, sensorMap);
		mTextGoal.setOnClickListener(this);
		txtActivityName=  (TextView) findViewById(R.id.txtTitle);
	}

	/**
	 * Packs the activity type and the current sensor flags into a JSON object and lets IMFunctions
	 * fill displayContext, which picks the secondary fields shown by displayData.
	 */
	private void setDisplayContext() {
		int activityType = IMEngine.getInstance().setting.getActivityType();
		JSONObject params = new JSONObject();
		try {
			params.put("activityType", activityType);
			params.put("isSensor", isSensor);
			params.put("isHeartRate", isHeartRate);
			params.put("isCombo", isCombo);
			params.put("isFootpod", isFootpod);
			params.put("isPower", isPower);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		IMFunctions function = IMEngine.getInstance().functions;
		function.setDisplayContext(displayContext, params);
	}

	/**
	 * The scan button restarts the retry loop at once and animates its own text for 10 s: a 500 ms
	 * ticker cycles through three dot patterns, about 20 ticks, then restores the label and
	 * cancels itself.
	 */
	private void showSensorDialog() {
		final Dialog dialog = new Dialog(WorkoutActivity.this, android.R.style.Theme_Holo_Light_Dialog);
		dialog.setContentView(R.layout.dialog_sensors);
		dialog.setTitle(getString(R.string.sensorConnectedDevices));
		Button btnScan = (Button) dialog.findViewById(R.id.btnScan);
		btnScan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancels a running animation so repeated presses do not stack tickers.
				if(scanTicker!=null) scanTicker.cancel();
				scanTicker = new Timer();
				scanTicker.schedule(new TimerTask() {
					int cn =0;
					long tickstart = Utils.getGMTNow();
					// cn is pre-incremented, so the first tick shows the second pattern, then the
					// third, then the first.
					String[] str = {".    ",". .  ",  ". . ."};
					@Override
					public void run() {
						// Update the scan button text on the UI thread
						mUiThread.post(new Runnable() {
							@Override
							public void run() {

								// More than 10 s after the press the ticker stops itself and
								// restores the plain label.
								if(Utils.getGMTNow()-tickstart>10000) {
									scanTicker.cancel(); scanTicker=null;
									((Button)(dialog.findViewById(R.id.btnScan))).setText(getString(R.string.menu_scan));
								}
								else
									((Button)(dialog.findViewById(R.id.btnScan))).setText(getString(R.string.Scaning)+str[(++cn)%str.length]);
							}
						});
					}
				}, 0, 500);
				// Removing before posting keeps a single pending retry.
				mUiThread.removeCallbacks(mRetryScanTask);
				mUiThread.post(mRetryScanTask);
			}
		});
		((ListView)dialog.findViewById(R.id.sensorlistView)).setAdapter(sensorAdapter);
		dialog.show();
	} 

	/**
	 * Shows the activity list; the dialog is kept in a field so setActivity can dismiss it.
	 */
	private void showActivityOption() {
		activityDialog = new Dialog(WorkoutActivity.this);
		activityDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activityDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		activityDialog.setContentView(R.layout.dialog_activity);
		TextView textView = (TextView) activityDialog.findViewById(R.id.textLabel);
		textView.setText(getResources().getString(R.string.fitnessSelectActivity));
		textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Quicksand-Bold.otf"));
		ListView listView = (ListView) activityDialog.findViewById(R.id.listView);
		listView.setDividerHeight(0);
		listView.setAdapter(new ActivityAdapter(this, Utils.getActivityList(this)));
		activityDialog.show();
	}

	/**
	 * Builds the goal dialog with one bar per goal type: 0 to 100 km, 0 to 600 min and 0 to 4000
	 * kcal. The listeners are attached before initGoal sets the stored value, so a bar whose value
	 * changes goes through changeGoalValue, which also sets the trainingType field that
	 * validateGoal reads.
	 */
	private void showGoalDialog() {
		goalDialog = new Dialog(WorkoutActivity.this);
		goalDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		goalDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		goalDialog.setContentView(R.layout.dialog_goal);
		TextView textView = (TextView) goalDialog.findViewById(R.id.textLabel);
		textView.setText(getResources().getString(R.string.fitnessSelectGoal));

		mGoalImageDistance = (ImageView) goalDialog.findViewById(R.id.imageDistance);
		mGoalImageTime = (ImageView) goalDialog.findViewById(R.id.imageTime);
		mGoalImageCalorie = (ImageView) goalDialog.findViewById(R.id.imageCalorie);

		mGoalTextDistance = (TextView) goalDialog.findViewById(R.id.textDistance);
		mGoalTextTime = (TextView) goalDialog.findViewById(R.id.textMinute);
		mGoalTextCalorie = (TextView) goalDialog.findViewById(R.id.textCalorie);

		mGoalSeekDistance = (SeekBar) goalDialog.findViewById(R.id.seekDistance);
		mGoalSeekDistance.setOnSeekBarChangeListener(new GoalSeekChangeListener()); 
		mGoalSeekTime = (SeekBar) goalDialog.findViewById(R.id.seekMinute);
		mGoalSeekTime.setOnSeekBarChangeListener(new GoalSeekChangeListener()); 
		mGoalSeekCalorie = (SeekBar) goalDialog.findViewById(R.id.seekCalorie);
		mGoalSeekCalorie.setOnSeekBarChangeListener(new GoalSeekChangeListener()); 	

		mGoalSeekDistance.setMax(100);
		mGoalSeekTime.setMax(600);
		mGoalSeekCalorie.setMax(4000);

		Button btnOk = (Button) goalDialog.findViewById(R.id.btnOk);
		Button btnCancel = (Button) goalDialog.findViewById(R.id.btnCancel);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				validateGoal();
				goalDialog.dismiss();
			}
		});
		// Cancel does not keep the previous goal; cancelGoal clears it entirely.
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelGoal();
				goalDialog.dismiss();
			}
		});
		initGoal();
		goalDialog.show();
	}

	/**
	 * Saves the chosen activity in the profile and starts a fresh session with initInfo, which
	 * redraws the title, button and map visibility for the new type.
	 */
	public void setActivity(ActivityType activity) {
		activityDialog.dismiss();
		setting.setActivityType(activity.getId());
		setting.updateProfile(getApplicationContext());
		isGeoLocalized = function.isGeolocalizedActivity(activity.getId());
		initInfo();
	}

	/**
	 * Shows the stored goal converted with integer division: objective 5000 for type 3 gives "5
	 * km", and so does 5500; 1800 for type 2 gives "30 min"; type 4 shows the objective as kcal.
	 * Type 1 and any other type show no value.
	 */
	private void displayGoal() {
		mTextGoal.setText(String.format("%s : %s", getResources().getString(R.string.goal), getResources().getString(R.string.no_value)));
		if(setting.getTrainingType() == 3) {
			mTextGoal.setText(String.format("%s : %d km", getResources().getString(R.string.goal), setting.getObjective() / 1000));
		} if(setting.getTrainingType() == 2) {
			mTextGoal.setText(String.format("%s : %d min", getResources().getString(R.string.goal), setting.getObjective() / 60));
		} if(setting.getTrainingType() == 4) {
			mTextGoal.setText(String.format("%s : %d kcal", getResources().getString(R.string.goal), setting.getObjective()));
		} if(setting.getTrainingType() == 1) {	
			mTextGoal.setText(String.format("%s : %s", getResources().getString(R.string.goal), getResources().getString(R.string.no_value)));
		}
	}

	/**
	 * Sets the title and activity button image for types 1 to 17; any other type gets the generic
	 * button and keeps the previous title. The map button is shown only for geolocated sessions.
	 */
	private void displayActivity() {
		txtActivityName.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Quicksand-Bold.otf"));
		txtActivityName.setTextSize(20);
		txtActivityName.setTextColor(getResources().getColorStateList(android.R.color.white));
		int activityType = setting.getActivityType();
		switch (activityType) {
		case 1:
			txtActivityName.setText(R.string.activity1);
			activityButton.setBackgroundResource(R.drawable.run_button);
			break; 
		case 2:
			txtActivityName.setText(R.string.activity2);
			activityButton.setBackgroundResource(R.drawable.biking_button);
			break; 
		case 3:
			txtActivityName.setText(R.string.activity3);
			activityButton.setBackgroundResource(R.drawable.boxing_button);
			break; 
		case 4:
			txtActivityName.setText(R.string.activity4);
			activityButton.setBackgroundResource(R.drawable.cardio_button);
			break; 
		case 5:
			txtActivityName.setText(R.string.activity5);
			activityButton.setBackgroundResource(R.drawable.dancing_button);
			break; 
		case 6:
			txtActivityName.setText(R.string.activity6);
			activityButton.setBackgroundResource(R.drawable.elipticalbike_button);
			break; 
		case 7:
			txtActivityName.setText(R.string.activity7);
			activityButton.setBackgroundResource(R.drawable.indoorbiking_button);
			break; 
		case 8:
			txtActivityName.setText(R.string.activity8);
			activityButton.setBackgroundResource(R.drawable.machineworkout_button);
			break; 
		case 9:
			txtActivityName.setText(R.string.activity9);
			activityButton.setBackgroundResource(R.drawable.pullup_button);
			break; 
		case 10:
			txtActivityName.setText(R.string.activity10);
			activityButton.setBackgroundResource(R.drawable.rowing_button);
			break; 
		case 11:
			txtActivityName.setText(R.string.activity11);
			activityButton.setBackgroundResource(R.drawable.threadmills_button);
			break; 
		case 12:
			txtActivityName.setText(R.string.activity12);
			activityButton.setBackgroundResource(R.drawable.weightworkout_button);
			break; 
		case 13:
			txtActivityName.setText(R.string.activity13);
			activityButton.setBackgroundResource(R.drawable.yoga_button);
			break;
		case 14:
			txtActivityName.setText(R.string.activity14);
			activityButton.setBackgroundResource(R.drawable.garrerio_fitness_green_activity14);
			break;
		case 15:
			txtActivityName.setText(R.string.activity15);
			activityButton.setBackgroundResource(R.drawable.garrerio_fitness_green_activity15);
			break;
		case 16:
			txtActivityName.setText(R.string.activity16);
			activityButton.setBackgroundResource(R.drawable.garrerio_fitness_green_activity16);
			break;
		case 17:
			txtActivityName.setText(R.string.activity17);
			activityButton.setBackgroundResource(R.drawable.garrerio_fitness_green_activity17);
			break;
		default:
			activityButton.setBackgroundResource(R.drawable.workout_button);
			break;
		}

		if(isGeoLocalized) {
			mapButton.setVisibility(View.VISIBLE);
		} else {
			mapButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Scans for every supported service and schedules the retry loop 10 s later; if startScan
	 * throws, no retry is scheduled.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mServicelist.clear();
		mServicelist.add(SupportedService.allService);
		try {
			mGarrerioBT.startScan(mServicelist);
			mUiThread.removeCallbacks(mRetryScanTask);
			mUiThread.postDelayed(mRetryScanTask, SCAN_TIME_10S);
		} catch (BLENotSupportedException e) {
			e.printStackTrace();
		} catch (BluetoothDisabledException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the retry loop while the screen is not in front; onResume restarts it.
		mUiThread.removeCallbacks(mRetryScanTask);
	}

	/**
	 * Called from the timer thread, so the work is posted to the UI thread.
	 */
	private void displayData() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// For a time goal (type 2) the clock counts down: shown = objective - elapsed + 1
				// s. It keeps counting into negative values down to -20 s, then shows elapsed time
				// instead: with objective 1800, elapsed 1821 shows -20 and elapsed 1821.5 shows
				// the elapsed time.
				if(setting.getTrainingType() != 2) {
					mTextTime.setText(Utils.formatTimeInterval(training.getTimeInSec()));
				}else {
					double deltaTime = setting.getObjective() - training.getTimeInSec() + 1;
					if(deltaTime >= -20) {
						mTextTime.setText(Utils.formatTimeInterval(deltaTime));
					}else {
						mTextTime.setText(Utils.formatTimeInterval(training.getTimeInSec()));
					}
				}

				displayData(training);
				// The goal slider shows percent of the objective: distance 2500 against objective
				// 5000 gives 50. Only the bar for the current goal type is updated.
				if(setting.getTrainingType() == 3) {
					mGoalSlider.setProgress((int)((float)(training.getDistance())*100/setting.getObjective()));
				}
				if(setting.getTrainingType() == 2) {
					mGoalSlider.setProgress((int)((float)(training.getTimeInSec())*100/setting.getObjective()));
				}
				if(setting.getTrainingType() == 4) {
					mGoalSlider.setProgress((int)((float)(training.getCalories())*100/setting.getObjective()));
				}

				// The sec1 and sec2 codes pick what the two secondary fields show: 1 distance, 2
				// speed, 3 calories, 4 heart rate, 5 power, 6 cadence, 7 altitude, 0 blank. A
				// missing key makes getInt throw, which skips the rest of the block for this tick.
				try {
					if(displayContext.getInt("sec1") == 1) {
						mTextSecondVal1.setText(Utils.formatDistance(training.getDistance(), false));
						mTextSecondUnit1.setText(Utils.formatDistanceUnit(training.getDistance()));
					}
					if(displayContext.getInt("sec1") == 2) {
						mTextSecondVal1.setText(Utils.formatSpeed(training.getSpeed(), 1, false));
						mTextSecondUnit1.setText(Utils.formatSpeedUnit());
					}
					if(displayContext.getInt("sec1") == 3) {
						mTextSecondVal1.setText(Utils.formatCalories(training.getCalories(), false));
						mTextSecondUnit1.setText(Utils.formatCaloriesUnit());
					}
					if(displayContext.getInt("sec1") == 4) {
						mTextSecondVal1.setText(Utils.formatHeart(training.getHeart(), false));
						mTextSecondUnit1.setText(Utils.formatHeartUnit());
					}
					if(displayContext.getInt("sec1") == 5) {
						mTextSecondVal1.setText(Utils.formatPower(training.getPower(), false));
						mTextSecondUnit1.setText(Utils.formatPowerUnit());
					}
					if(displayContext.getInt("sec1") == 6) {
						mTextSecondVal1.setText(Utils.formatCadence(training.getCadence(), false));
						mTextSecondUnit1.setText(Utils.formatCadenceUnit());
					}
					if(displayContext.getInt("sec1") == 7) {
						mTextSecondVal1.setText(Utils.formatAltitude(training.getAltitude(), false));
						mTextSecondUnit1.setText(Utils.formatAltitudeUnit());
					}
					if(displayContext.getInt("sec1") == 0) {
						mTextSecondVal1.setText("");
						mTextSecondUnit1.setText("");
					}
					if(displayContext.getInt("sec2") == 1) {
						mTextSecondVal2.setText(Utils.formatDistance(training.getDistance(), false));
						mTextSecondUnit2.setText(Utils.formatDistanceUnit(training.getDistance()));
					}
					if(displayContext.getInt("sec2") == 2) {
						mTextSecondVal2.setText(Utils.formatSpeed(training.getSpeed(), 1, false));
						mTextSecondUnit2.setText(Utils.formatSpeedUnit());
					}
					if(displayContext.getInt("sec2") == 3) {
						mTextSecondVal2.setText(Utils.formatCalories(training.getCalories(), false));
						mTextSecondUnit2.setText(Utils.formatCaloriesUnit());
					}
					if(displayContext.getInt("sec2") == 4) {
						mTextSecondVal2.setText(Utils.formatHeart(training.getHeart(), false));
						mTextSecondUnit2.setText(Utils.formatHeartUnit());
					}
					if(displayContext.getInt("sec2") == 5) {
						mTextSecondVal2.setText(Utils.formatPower(training.getPower(), false));
						mTextSecondUnit2.setText(Utils.formatPowerUnit());
					}
					if(displayContext.getInt("sec2") == 6) {
						mTextSecondVal2.setText(Utils.formatCadence(training.getCadence(), false));
						mTextSecondUnit2.setText(Utils.formatCadenceUnit());
					}
					if(displayContext.getInt("sec2") == 7) {
						mTextSecondVal2.setText(Utils.formatAltitude(training.getAltitude(), false));
						mTextSecondUnit2.setText(Utils.formatAltitudeUnit());
					}
					if(displayContext.getInt("sec2") == 0) {
						mTextSecondVal2.setText("");
						mTextSecondUnit2.setText("");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Writes the current, average and max or min values from the training to every panel, then
	 * mirrors the selected one in the focus area. The distance panel's min shows the pace derived
	 * from the highest speed.
	 */
	private void displayData(Training training) {
		mTextDistance.setText(Utils.formatDistance(training.getDistance(), false));
		mTextDistanceAVG.setText(Utils.formatPace(training.getPaceAvg(), false));
		mTextDistanceMIN.setText(Utils.formatPace((long) IMEngine.getInstance().functions.getPaceFromSpeed((float) training.getSpeedMax()), false));
		mTextSpeed.setText(Utils.formatSpeed(training.getSpeed(), 1, false));
		mTextSpeedAVG.setText(Utils.formatSpeed(training.getSpeedAvg(), 1, false));
		mTextSpeedMAX.setText(Utils.formatSpeed(training.getSpeedMax(), 1, false));
		mTextCalorie.setText(Utils.formatCalories(training.getCalories(), false));
		mTextCalorieAVG.setText(Utils.formatCalories(training.getCalorieAvg(), false));
		mTextCalorieMAX.setText(Utils.formatCalories(training.getCalorieMax(),false));
		mTextHeartRate.setText(Utils.formatHeart(training.getHeart(), false));
		mTextHeartRateAVG.setText(Utils.formatHeart(training.getHeartAvg(), false));
		mTextHeartRateMAX.setText(Utils.formatHeart(training.getHeartMax(), false));
		mTextPower.setText(Utils.formatPower(training.getPower(), false));
		mTextPowerAVG.setText(Utils.formatPower(training.getPowerAvg(), false));
		mTextPowerMAX.setText(Utils.formatPower(training.getPowerMax(), false));
		mTextCadence.setText(Utils.formatCadence(training.getCadence(), false));
		mTextCadenceAVG.setText(Utils.formatCadence(training.getCadenceAvg(), false));
		mTextCadenceMAX.setText(Utils.formatCadence(training.getCadenceMax(), false));
		displayFocusData();

	}
	/**
	 * Copies name, unit and text from the selected panel's views, so callers update those views
	 * first. With no panel selected it shows the current lap's duration: elapsed time minus the
	 * time stored in the last lap, with the unit "Lap n" where n is the lap count plus one.
	 * Example: 600 s elapsed, last lap at 420 s and two laps give 180 s and "Lap 3".
	 */
	private void displayFocusData() {	
		if(mSelectPanel == mLayoutDistance) {
			mTextFocusDataName.setText(labelDistance.getText());
			mTextFocusDataUnit.setText(Utils.formatDistanceUnit(training.getDistance()));
			mTextFocusDataValue.setText(mTextDistance.getText());
		} else if(mSelectPanel == mLayoutSpeed) {
			mTextFocusDataName.setText(labelSpeed.getText());
			mTextFocusDataUnit.setText(Utils.formatSpeedUnit());
			mTextFocusDataValue.setText(mTextSpeed.getText());
		} else if(mSelectPanel == mLayoutCadence) {
			mTextFocusDataName.setText(labelCadence.getText());
			mTextFocusDataUnit.setText(Utils.formatCadenceUnit());
			mTextFocusDataValue.setText(mTextCadence.getText());
		} else if(mSelectPanel == mLayoutCalories) {
			mTextFocusDataName.setText(labelCalorie.getText());
			mTextFocusDataUnit.setText(Utils.formatCaloriesUnit());
			mTextFocusDataValue.setText(mTextCalorie.getText());
		} else if(mSelectPanel == mLayoutHeartRate) {
			mTextFocusDataName.setText(labelHeart.getText());
			mTextFocusDataUnit.setText(Utils.formatHeartUnit());
			mTextFocusDataValue.setText(mTextHeartRate.getText());
		} else if(mSelectPanel == mLayoutPower) {
			mTextFocusDataName.setText(labelPower.getText());
			mTextFocusDataUnit.setText(Utils.formatPowerUnit());
			mTextFocusDataValue.setText(mTextPower.getText());
		}else{
			mTextFocusDataName.setText(getString(R.string.duration));
			List<Lap> laps = null;
			try {
				// Laps are read from the database in creation order on every call, so the last
				// element is the latest lap.
				laps = DatabaseHelper.getInstance(getApplicationContext()).getLapDao().queryBuilder().orderBy("created", true).where().eq("trainingPK", training.getTrainingPK()).query();
			} catch (SQLException e) {		
				e.printStackTrace();
			}
			if(laps.isEmpty()){
				mTextFocusDataValue.setText(Utils.formatTimeInterval(training.getTimeInSec()));
			}else{
				mTextFocusDataValue.setText(Utils.formatTimeInterval(training.getTimeInSec()-laps.get(laps.size()-1).getTimeInSec()));
			}
			mTextFocusDataUnit.setText("Lap "+(laps.size()+1));
		}
	}

	/**
	 * Preview before and between sessions: the packet's current value is shown and the avg and max
	 * fields read zero. Combo data is shown only while isCombo holds and footpod data only while
	 * isFootpod holds; sensorAvailability refreshes both just before this runs.
	 */
	private void displayLiveData(SensorData data) {	
		mTextDistanceAVG.setText(Utils.formatDistance(0, false));
		mTextDistanceMIN.setText(Utils.formatDistance(0, false));
		mTextCalorie.setText(Utils.formatCalories(0, false));
		mTextCalorieAVG.setText(Utils.formatCalories(0, false));
		mTextCalorieMAX.setText(Utils.formatCalories(0, false));
		if(data.getType().equals("combo") && isCombo) {
			// The training distance takes the combo total only when the newest increment is
			// positive.
			if(calculatedCombo.getDistance()>0){
				training.setDistance(distanceComboTotal);
			}
			mTextDistance.setText(Utils.formatDistance(training.getDistance(), false));
			mTextCadence.setText(Utils.formatCadence(calculatedCombo.getCadence(), false));
			mTextCadenceAVG.setText(Utils.formatCadence(0, false));
			mTextCadenceMAX.setText(Utils.formatCadence(0, false));
			mTextSpeed.setText(Utils.formatSpeed(calculatedCombo.getSpeed(), 1, false));
			mTextSpeedAVG.setText(Utils.formatSpeed(0, 1, false));
			mTextSpeedMAX.setText(Utils.formatSpeed(0, 1, false));
		} else if(data.getType().equals("power")) {
			mTextPower.setText(Utils.formatPower(((PowerSensorData)data).getPower(), false));
			mTextPowerAVG.setText(Utils.formatPower(0, false));
			mTextPowerMAX.setText(Utils.formatPower(0, false));
		} else if(data.getType().equals("heartrate")) {
			mTextHeartRate.setText(Utils.formatHeart(((CardioSensorData)data).getHeartrate(), false));
			mTextHeartRateAVG.setText(Utils.formatHeart(0, false));
			mTextHeartRateMAX.setText(Utils.formatHeart(0, false));
		} else if(data.getType().equals("bloodpressure")) {

		} else if(data.getType().equals("speedCadenceDistance") && isFootpod) {
			// Footpod values are shown raw from the packet, not from the training.
			mTextDistance.setText(Utils.formatDistance(((RunningSensorData)data).getTotalDistance(), false));
			mTextCadence.setText(Utils.formatCadence(((RunningSensorData)data).getInstantaneousCadence(), false));
			mTextSpeed.setText(Utils.formatSpeed(((RunningSensorData)data).getInstantaneousSpeed(), 1, false));
		}
		displayFocusData();
	}
	/**
	 * Toggles between black and gray; initInfo resets the colors to black.
	 */
	private void blink(TextView tv) {
		if(tv.getTextColors().getDefaultColor() == Color.BLACK) {
			tv.setTextColor(Color.GRAY);
		} else {
			tv.setTextColor(Color.BLACK);
		}
	}
	/**
	 * Dispatches every button. Menu, activity, goal and home respond only while idle (state 3);
	 * sensors, map, play and lap respond in any state. The first matching condition wins, so
	 * branch order matters.
	 */
	@Override
	public void onClick(View v) {
		if(v.equals(navButton) && trainingState == 3) {
			menuView.toggleMenu();
		} else if(v.equals(activityButton) && trainingState == 3) {
			showActivityOption();
		} else if(v.equals(sensorButton)) {
			showSensorDialog();
		} else if(v.equals(mapButton) && isGeoLocalized) {
			// The map screen reads the training through Constants.selectedTraining.
			Constants.selectedTraining = training;
			Intent intent = new Intent(getApplicationContext(), MapActivity.class);
			startActivity(intent);
		} else if(v.equals(mTextGoal)  && trainingState == 3){
			showGoalDialog();
		}else if(v.equals(playButton)){
			// After starting, manageChrono swaps the play button for the pause slider.
			startTraining();
			manageChrono();
		}
		else if(v.equals(mapButton)) {
			if(isGeoLocalized) {
				Constants.selectedTraining = training;
				Intent intent = new Intent(getApplicationContext(), MapActivity.class);
				startActivity(intent);
			}

		} else if(v.equals(btnHome) && trainingState == 3) {
			finish();
		} else if(v.equals(lapButton) && mTextTime.getVisibility()==TextView.VISIBLE){
			pauseButton.setVisibility(Button.GONE);
			lapButton.setVisibility(Button.GONE);
			mTextTime.setVisibility(TextView.GONE);
			mTextBlink.setVisibility(TextView.GONE);
			// Replacing the infinite blink with a plain animation stops it while the banner shows;
			// the delayed runnable below restarts it.
			AlphaAnimation anim = new AlphaAnimation(0.0f,1.0f);
			mTextBlink.startAnimation(anim); 
			mTextLaps.setVisibility(TextView.VISIBLE);
			List<Lap> laps = null;
			try {
				laps = DatabaseHelper.getInstance(getApplicationContext()).getLapDao().queryBuilder().orderBy("created", true).where().eq("trainingPK", training.getTrainingPK()).query();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// Lap duration is the time since the previous lap, or the whole time for the first
			// lap.
			long durationTime=0;
			if(laps.isEmpty()){
				durationTime= training.getTimeInMiliSec();
			}else{
				durationTime = training.getTimeInMiliSec()-laps.get(laps.size()-1).getTime();
			}
			String strTime="";
			// Shows h:mm:ss from one hour up and mm:ss below: 3725000 ms gives "1:02:05", 185000
			// ms gives "03:05".
			if(durationTime /1000>= 3600){
				strTime= String.format("%d:%02d:%02d", durationTime / 1000/3600,
						(durationTime / 1000%3600)/60, durationTime / 1000%60);
			}else{
				strTime= String.format("%02d:%02d",
						(durationTime / 1000%3600)/60, durationTime / 1000%60);
			}
			mTextLaps.setText(getResources().getString(R.string.Lap)+" "+(laps.size()+1)+"--"+strTime);
			// The lap stores the cumulative time and distance, the session averages and the latest
			// fix, or 0, 0 without one.
			Lap item=new Lap();
			item.setTrainingPK(training.getTrainingPK());
			item.setTime(training.getTimeInMiliSec());
			item.setDistance(training.getDistance());
			item.setCreated(training.getUpdated());
			item.setHeart(training.getHeartAvg());
			item.setCadence(training.getCadenceAvg());
			if(hereLocation!=null){
				item.setLatitude(hereLocation.getLatitude());
				item.setLongitude(hereLocation.getLongitude());
			}
			else{
				item.setLatitude(0);
				item.setLongitude(0);
			}
			try {
				DatabaseHelper.getInstance(getApplicationContext()).getLapDao().create(item);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// After 4 s the controls and the blinking hint come back and the banner hides.
			mUiThread.postDelayed(new Runnable() {
				@Override
				public void run() {
					pauseButton.setVisibility(Button.VISIBLE);
					lapButton.setVisibility(Button.VISIBLE);
					mTextTime.setVisibility(TextView.VISIBLE);
					mTextBlink.setVisibility(TextView.VISIBLE);
					mTextLaps.setVisibility(TextView.GONE);
					AlphaAnimation anim = new AlphaAnimation(0.0f,1.0f);  
					anim.setDuration(1000);  
					anim.setStartOffset(20);  
					anim.setRepeatMode(Animation.REVERSE);  
					anim.setRepeatCount(Animation.INFINITE);  
					mTextBlink.startAnimation(anim);    
				}
			}, 4000);
		}

	}

	/**
	 * Stop ends the session: it saves, speaks the results, publishes the finished training through
	 * Constants before initInfo replaces the field, and opens the summary. Resume returns to state
	 * 1; the timer kept ticking, but updateChronometer adds time only in state 1, so the time
	 * spent in the dialog is not counted.
	 */
	private void showConfirmDialog() {
		new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.fitnessPauseTitle))
		.setMessage(getResources().getString(R.string.fitnessPauseMessage))
		.setPositiveButton(getResources().getString(R.string.fitnessStop), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				playButton.setBackgroundResource(R.drawable.play_button);
				stopTraining(); 
				voice.speakTrainingParameters(training);
				Constants.selectedTraining = training;
				initInfo();
				Intent intent = new Intent(getApplicationContext(), SummaryActivity.class);
				startActivity(intent);
			}
		}).setNegativeButton(getResources().getString(R.string.fitnessResume), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				trainingState = 1; 
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * Blanks the secondary fields and the goal slider before a new session.
	 */
	private void clearData() {
		mTextSecondVal1.setText("");
		mTextSecondUnit1.setText("");
		mTextSecondVal2.setText("");
		mTextSecondUnit2.setText("");
		mGoalSlider.setProgress(0);
	}

	/**
	 * Maps each bar to its goal type: distance 3, time 2, calories 4. It reacts to programmatic
	 * changes too, since fromUser is not checked.
	 */
	class GoalSeekChangeListener implements SeekBar.OnSeekBarChangeListener{

		@Override
		public void onProgressChanged(SeekBar seekBar,
				int progress, boolean fromUser) {
			if(seekBar.equals(mGoalSeekDistance)) {
				changeGoalValue(progress, 3);
			} else if(seekBar.equals(mGoalSeekTime)) {
				changeGoalValue(progress, 2);
			} else if(seekBar.equals(mGoalSeekCalorie)) {
				changeGoalValue(progress, 4);
			}
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {}
	}
	/**
	 * Keeps a single goal: zeroes the other two bars, highlights the chosen icon, remembers the
	 * type for validateGoal and refreshes all three captions from the bars.
	 */
	private void changeGoalValue(int value, int trainingType) {
		if(trainingType == 3) {
			mGoalSeekTime.setProgress(0);
			mGoalSeekCalorie.setProgress(0);
			mGoalImageDistance.setBackgroundResource(R.drawable.fitness_icon_distance_on);
			mGoalImageTime.setBackgroundResource(R.drawable.fitness_icon_time_off);
			mGoalImageCalorie.setBackgroundResource(R.drawable.fitness_icon_calories_off);
			this.trainingType = 3;
		} else if(trainingType == 2) {
			mGoalSeekDistance.setProgress(0);
			mGoalSeekCalorie.setProgress(0);
			mGoalImageDistance.setBackgroundResource(R.drawable.fitness_icon_distance_off);
			mGoalImageTime.setBackgroundResource(R.drawable.fitness_icon_time_on);
			mGoalImageCalorie.setBackgroundResource(R.drawable.fitness_icon_calories_off);
			this.trainingType = 2;
		} else if(trainingType == 4) {
			mGoalSeekDistance.setProgress(0);
			mGoalSeekTime.setProgress(0);
			mGoalImageDistance.setBackgroundResource(R.drawable.fitness_icon_distance_off);
			mGoalImageTime.setBackgroundResource(R.drawable.fitness_icon_time_off);
			mGoalImageCalorie.setBackgroundResource(R.drawable.fitness_icon_calories_on);
			this.trainingType = 4;
		}
		mGoalTextDistance.setText(String.format("%d km", mGoalSeekDistance.getProgress()));
		mGoalTextTime.setText(String.format("%d min", mGoalSeekTime.getProgress()));
		mGoalTextCalorie.setText(String.format("%d kcal", mGoalSeekCalorie.getProgress()));
	}

	/**
	 * Puts the stored objective back on its bar in bar units: 5000 for distance gives 5, 1800 for
	 * time gives 30, and calories are used as they are. With type 1 no bar is set.
	 */
	private void initGoal() {
		int objective = setting.getObjective();
		if(setting.getTrainingType() == 3) {
			mGoalSeekDistance.setProgress(objective / 1000);
			mGoalSeekTime.setProgress(0);
			mGoalSeekCalorie.setProgress(0);
			mGoalImageDistance.setBackgroundResource(R.drawable.fitness_icon_distance_on);
			mGoalImageTime.setBackgroundResource(R.drawable.fitness_icon_time_off);
			mGoalImageCalorie.setBackgroundResource(R.drawable.fitness_icon_calories_off);
			mGoalTextDistance.setText(String.format("%d km", objective / 1000));
		} else if(setting.getTrainingType() == 2) {
			mGoalSeekTime.setProgress(objective / 60);
			mGoalSeekDistance.setProgress(0);
			mGoalSeekCalorie.setProgress(0);
			mGoalImageDistance.setBackgroundResource(R.drawable.fitness_icon_distance_off);
			mGoalImageTime.setBackgroundResource(R.drawable.fitness_icon_time_on);
			mGoalImageCalorie.setBackgroundResource(R.drawable.fitness_icon_calories_off);
			mGoalTextTime.setText(String.format("%d min", objective / 60));
		} else if(setting.getTrainingType() == 4) {
			mGoalSeekCalorie.setProgress(objective);
			mGoalSeekDistance.setProgress(0);
			mGoalSeekTime.setProgress(0);
			mGoalImageDistance.setBackgroundResource(R.drawable.fitness_icon_distance_off);
			mGoalImageTime.setBackgroundResource(R.drawable.fitness_icon_time_off);
			mGoalImageCalorie.setBackgroundResource(R.drawable.fitness_icon_calories_on);
			mGoalTextCalorie.setText(String.format("%d kcal", objective));
		}
	}

	/**
	 * Converts the chosen bar back to stored units, 5 km to 5000 and 30 min to 1800, and saves it
	 * with the type. When the type field matches none of the three goals, objective 0 is saved.
	 */
	private void validateGoal() {
		int objective = 0;
		if(trainingType == 3) {
			objective = mGoalSeekDistance.getProgress() * 1000;
		} else if(trainingType == 2) {
			objective = mGoalSeekTime.getProgress() * 60;
		} else if(trainingType == 4) {
			objective = mGoalSeekCalorie.getProgress();
		}
		setting.setObjective(objective);
		setting.setTrainingType(trainingType);
		setting.updateProfile(getApplicationContext());
		displayGoal();
	}

	/**
	 * Type 1 with objective 0 is the no-goal state that displayGoal shows as no value.
	 */
	private void cancelGoal() {
		setting.setObjective(0);
		setting.setTrainingType(1);
		setting.updateProfile(getApplicationContext());
		displayGoal();
	}

	/**
	 * A session paused in state 2 keeps its record; anything else starts fresh through initInfo. A
	 * timer is created only if none is running. The start is then announced on Twitter in the
	 * background when enabled, and posted to Facebook when sharing is on.
	 */
	private void startTraining() {
		if(trainingState != 2) initInfo();
		if(chronoTicker == null) startChronometer();
		//tweet
		TwitterTask tt = new TwitterTask();
		tt.execute("start");
		//facebook
		if (shareFacebook) {
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd    HH:mm:ss");
			String date = sDateFormat.format(new Date());
			String content="just started "+
					"a Machine Workout session "+
					"with #garreRio in "+date+".";
			FacebookConnect.postStatusUpdate(this, content);
		}	
	}
	/**
	 * Does nothing when already idle. Otherwise it cancels the timer, runs a final save, shows the
	 * final values, returns to state 3, starts a sync and announces the end.
	 */
	private void stopTraining() {
		if(trainingState == 3) return;
		chronoTicker.cancel();
		chronoTicker = null;
		saveData();
		displayData(training);
		trainingState = 3;
		SyncManager.getInstance().launchSync(this);

		float heart_values[] =  new float[locations.size()];
		float calorie_values[] = new float[locations.size()];
		float calorieTotal=0;
		for(int i = 0; i < locations.size(); i++) {
			calorie_values[i] = (float)locations.get(i).getCalories();
			heart_values[i] = (float)locations.get(i).getHeart();
			calorieTotal+=calorie_values[i]; 
		}

		Log.v(TAG, "calorie_values  "+ calorie_values);
		TwitterTask tt = new TwitterTask();
		tt.execute("end");
		if (shareFacebook) {
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd    HH:mm:ss");
			String date = sDateFormat.format(new Date());
			// Minutes come from integer division: 1830000 ms gives 30.
			String content=String.format(getResources().getString(R.string.twitter_default_end_content),
					(int) training.getTimeInMiliSec() / 60000)
					+ " in " + date;
			FacebookConnect.postStatusUpdate(this, content);
		}
	}
	/**
	 * Sets state 1 and clears lastFitnessRefresh, so the first tick, fired at once, saves
	 * immediately; later ticks follow every 1000 ms on the timer's background thread.
	 */
	private void startChronometer() {
		trainingState = 1;
		lastFitnessRefresh = 0;
		long chronoAccuracy = 1000; //in ms
		chronoTicker = new Timer();
		chronoTicker.schedule(new TimerTask() {
			@Override
			public void run() {
				updateChronometer();
			}
		}, 0, chronoAccuracy);
	}

	/**
	 * Runs once a second on the timer thread. Elapsed time grows only in state 1: for two ticks
	 * one second apart in state 2, chronoEnd advances but chronoTime stays. A save happens once
	 * more than 2 s have passed since the last one, roughly every third tick.
	 */
	private void updateChronometer() {
		long newChronoEnd = Utils.getGMTNow();
		if(trainingState == 1) {
			chronoTime += (newChronoEnd - chronoEnd);
		}
		chronoEnd = newChronoEnd;
		if(Utils.getGMTNow() - lastFitnessRefresh > 2000){
			if(trainingState == 3) {
				setDisplayContext();
			}
			saveData();
		}
		training.setTimeInSec(chronoTime / 1000.);
		displayData();
		// Audio cues repeat every getAudioCueFreq minutes: a value of 5 means more than 300000 ms
		// since the last cue.
		if(setting.isAudiocue() && (Utils.getGMTNow() -lastVoice) > (setting.getAudioCueFreq()*60*1000) ) {
			lastVoice = Utils.getGMTNow();
			voice.speakTrainingParameters(training);
		}
		// Zone alarms are checked at most once a minute, and only with a positive reading and both
		// limits set; the timestamp is updated even when the value is inside the zone, so the next
		// check waits another minute.
		if (setting.isHrAlarm()) {
			double delta=Utils.getGMTNow() -lastOutHeartZone;
			if (delta> 60*1000 && training.getHeart()>0 
					&& setting.getHrAlarmMin()>0 && setting.getHrAlarmMax() > 0) {
				if (training.getHeart()< setting.getHrAlarmMin()) {
					voice.speak(getResources().getString(R.string.voiceHeartZoneUnder));
				}
				if (training.getHeart()> setting.getHrAlarmMax()) {
					voice.speak(getResources().getString(R.string.voiceHeartZoneover));
				}
				lastOutHeartZone = Utils.getGMTNow();
			}
		}

		if (setting.isPowerAlarm() ) {
			double delta=Utils.getGMTNow() -lastOutPowerZone;
			if (delta> 60*1000 && training.getPower()>0 
					&& setting.getPowerAlarmMin()>0 && setting.getPowerAlarmMax() >0) {
				if (training.getPower()< setting.getPowerAlarmMin()) {
					voice.speak(getResources().getString(R.string.voicePowerZoneUnder));
				}
				if (training.getPower()> setting.getPowerAlarmMax()) {
					voice.speak(getResources().getString(R.string.voicePowerZoneover));
				}
				lastOutPowerZone = Utils.getGMTNow();
			}
		}
		// Speaks once when the goal ratio reaches 1; isObjectiveAudio blocks repeats.
		if ((training.getObjective()>0) 
				&& (training.getTrainingType()!= 1)
				&& training.getObjectiveRatio()>=1
				&& !isObjectiveAudio){
			isObjectiveAudio=true;
			voice.speak(getResources().getString(R.string.voiceGoalReached));
		}
	}

	/**
	 * Takes a sample, at most every 5 s while timing. The first call creates the training row;
	 * later calls update distance, speeds, pace, goal ratio, altitude, sensor values, aggregates
	 * and calories, write the row, and append an ILocation sample to memory and to the database.
	 */
	private void saveData() {
		// isValidLocation also clears isGeoLocalized when there is no fix, which the checks below
		// then see.
		boolean isSaveNeeded = isValidLocation(hereLocation);
		// A fix worse than 200 m takes the coordinates and altitude of the last saved sample, so
		// it is measured as standing at that sample.
		if(isGeoLocalized && hereLocation!=null && hereLocation.getAccuracy()>200 && locations.size()>0) {
			// This local shadows the oldLocation field.
			ILocation oldLocation = locations.get(locations.size() - 1); 
			hereLocation.setLongitude(oldLocation.getLongitude());
			hereLocation.setLatitude(oldLocation.getLatitude());
			hereLocation.setAltitude(oldLocation.getAltitude());
			Log.d("WorkoutActivity", "The current location accuracy is not good enough, we'll use the old location instead.");
		}
		// Marks the save time before anything else, so the 2 s throttle counts from here.
		lastFitnessRefresh = Utils.getGMTNow();
		double currentSpeed = getSpeed();
		//Weather Integration
		if(locations.size() == 1 && (training.getWeather() == null || training.getWeather().isEmpty())) {
			// Weather is fetched once, when exactly one sample exists and the training has none
			// stored.
			ILocation location = locations.get(0);
			SWWeather swWeather = new SWWeather();
			swWeather.initWithLocations(training, location.getLatitude(), location.getLongitude());
		}
		// First call of a session: always saves, fills the fixed fields and creates the row that
		// later calls update.
		if(locations.size() == 0) {
			isSaveNeeded = true;

			training.setProfilePK(1);
			training.setCreated(Utils.getGMTNow());
			training.setUpdated(training.getCreated());
			training.setObjective(setting.getObjective());
			training.setTrainingType(setting.getTrainingType());
			training.setStartDateTime(chronoStart);
			training.setSpeed(currentSpeed);
			training.setPace(IMEngine.getInstance().functions.speedToPace(training.getSpeed()));
			if(isGeoLocalized) {
				training.setAltitude((int)hereLocation.getAltitude());
			} else {
				training.setAltitude(0);
			}
			training.setActivityType(setting.getActivityType());
			training.setGeolocalized(isGeoLocalized);
			DatabaseHelper helper = DatabaseHelper.getInstance(getApplicationContext());
			try {
				helper.getTrainingDao().create(training);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} else {
			// If geolocalized calculate the distance for the current location
			ILocation oldLocation = locations.get(locations.size() - 1); 
			if(isGeoLocalized && isSaveNeeded) {		
				Location hereLoc = hereLocation;
				double deltaDistance = function.distanceBetween(oldLocation.getLatitude(), oldLocation.getLongitude(), hereLoc.getLatitude(), hereLoc.getLongitude());
				// GPS distance counts only without combo or footpod data, since those supply their
				// own distance.
				if(!isCombo && !isFootpod) training.setDistance(training.getDistance() + deltaDistance);
			}
			// When the setting allows sensor speed and combo data is fresh, the combo total
			// replaces the distance; otherwise a footpod adds the change between its previous and
			// current readings and remembers the current one.
			if(setting.isSpeedFromSensor() && isCombo) {
				if(calculatedCombo.getDistance()>0){
					training.setDistance(distanceComboTotal);
				}
			}
			else if(isFootpod) {
				training.setDistance(training.getDistance() + RunningSensorData.calculateDistance(previousRunningData, runningData));
				previousRunningData.set(runningData);
			}

			training.setUpdated(Utils.getGMTNow());
			training.setTimeInMiliSec(chronoTime);
			// Average speed in km/h from metres and seconds: 5000 m in 1500 s gives 5000 / 1500000
			// * 3600 = 12.
			training.setSpeedAvg(training.getDistance()/(1000*training.getTimeInSec())*60*60); //calculate: km/h
			training.setSpeed(currentSpeed);
			training.setPace(IMEngine.getInstance().functions.speedToPace(training.getSpeed()));
			if(isGeoLocalized){
				training.setAltitude((int)hereLocation.getAltitude());
			}else{
				training.setAltitude(0);
			}
			training.setPaceAvg(IMEngine.getInstance().functions.speedToPace(training.getSpeedAvg()));
			// Goal progress as a fraction: 2500 of 5000 gives 0.5; types 3 and 5 use distance, 2
			// time, 4 calories.
			if(training.getObjective()>0 && (training.getTrainingType()!=1)){
				if(training.getTrainingType()==3) training.setObjectiveRatio(training.getDistance()/training.getObjective());

				if(training.getTrainingType()==5) training.setObjectiveRatio(training.getDistance()/training.getObjective());

				if(training.getTrainingType()==2) training.setObjectiveRatio(training.getTimeInSec()/training.getObjective());

				if(training.getTrainingType()==4) training.setObjectiveRatio(training.getCalories()/training.getObjective());
			}

			training.setEndDateTime(chronoEnd);
			if(isGeoLocalized) {
				// Altitudes are taken only from fixes within 40 m accuracy; the start altitude is
				// set once, while it still holds -999.
				if((int)hereLocation.getAccuracy() <= 40) {
					if(training.getStartAltitude() == -999) {
						training.setStartAltitude((int)hereLocation.getAltitude());
					}
					training.setEndAltitude((int)hereLocation.getAltitude());
				}
			}
			// Speeds under 2 are ignored for the minimum and speeds over 300 for the maximum, so
			// stops and spikes do not count.
			if((training.getSpeedMin() == 0 || currentSpeed < training.getSpeedMin()) && currentSpeed >= 2) {
				training.setSpeedMin(currentSpeed);
			}
			if((training.getSpeedMax() == 0 || currentSpeed > training.getSpeedMax()) && currentSpeed <= 300) {
				training.setSpeedMax(currentSpeed);
			}
			if(isGeoLocalized) {
				JSONObject slope = function.getAscentFromLocations(locations);
				try {
					training.setAscent(slope.getDouble("ascent"));
					training.setDescent(slope.getDouble("descent"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				training.setAscent(0);
				training.setDescent(0);
			}
			training.setSteps(totalSteps);

			// A sensor value is used only if its last packet is under 8 s old, otherwise 0 is
			// stored; with a footpod its cadence overrides the combo's.
			if(Utils.getGMTNow() - lastHeartRate < 8000) {
				training.setHeart(heartRate.getHeartrate());
			} else {
				training.setHeart(0);
			}
			if(Utils.getGMTNow() - lastPower < 8000) {
				training.setPower(powerRate.getPower());
			} else {
				training.setPower(0);
			}
			if(Utils.getGMTNow() - lastCombo < 8000) {
				training.setCadence(calculatedCombo.getCadence());
			} else {
				training.setCadence(0);
			}
			if(isFootpod) {
				if(Utils.getGMTNow() - lastFootpod < 8000) {
					training.setCadence(runningData.getInstantaneousCadence());
				} else {
					training.setCadence(0);
				}
			}

			// Averages and minimums come from the saved samples; the maximums for heart rate,
			// power and cadence are kept by the comparisons below instead.
			IMFunctions function = IMEngine.getInstance().functions;
			JSONObject distanceDic = function.getAggregate(locations, 2);
			try {
				training.setDistanceAvg(distanceDic.getInt("avg"));
				training.setDistanceMin(distanceDic.getInt("min"));
				training.setDistanceMax(distanceDic.getInt("max"));
				JSONObject calorieDic= function.getAggregate(locations, 3);
				training.setCalorieAvg(calorieDic.getDouble("avg"));
				training.setCalorieMin(calorieDic.getDouble("min"));
				training.setCalorieMax(calorieDic.getDouble("max"));

				JSONObject heartDic= function.getAggregate(locations, 6);
				training.setHeartAvg(heartDic.getInt("avg"));
				training.setHeartMin(heartDic.getInt("min"));   
				JSONObject powerDic= function.getAggregate(locations, 7);
				training.setPowerAvg(powerDic.getInt("avg"));
				training.setPowerMin(powerDic.getInt("min"));   
				JSONObject cadenceDic= function.getAggregate(locations, 8);
				training.setCadenceAvg(cadenceDic.getInt("avg"));
				training.setCadenceMin(cadenceDic.getInt("min"));   
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(training.getHeart() > training.getHeartMax()) {
				training.setHeartMax(training.getHeart());
			}
			if(training.getPower() > training.getPowerMax()) {
				training.setPowerMax(training.getPower());
			}
			if(training.getCadence() > training.getCadenceMax()) {
				training.setCadenceMax(training.getCadence()); 
			}
			// Only on saved ticks: calories are recomputed every sixth saved sample, so 30 s or
			// more apart given the 5 s spacing, preferring power data, then heart rate, then the
			// activity type.
			if(isSaveNeeded){
				CalorieCount++;
				if(CalorieCount == 6){
					CalorieCount = 0;
					double currentTotalCalories;
					if(training.getPowerAvg()>0){
						currentTotalCalories = function.getPowerCaloriesForLocation(locations);
					}else if(training.getHeartAvg()>0){
						Log.v("calc_calorie", String.valueOf(function.getHeartCaloriesForLocation(locations)));
						currentTotalCalories = function.getHeartCaloriesForLocation(locations);
					}else{
						currentTotalCalories = function.getCaloriesForLocations(locations, training.getActivityType());
					}
					Log.v(TAG, "currentTotalCalories  "+currentTotalCalories);
					training.setCalories(currentTotalCalories);
				}
				// The count includes the sample about to be added, so the accuracy averages divide
				// by the new total.
				training.setLocationCount(locations.size() + 1);
				if(isGeoLocalized) {
					totalHAccuracy += hereLocation.getAccuracy();
					totalVAccuracy += hereLocation.getAccuracy();
					training.sethAccuracyAvg(totalHAccuracy / training.getLocationCount());
					training.setvAccuracyAvg(totalVAccuracy / training.getLocationCount());
				}


				DatabaseHelper helper = DatabaseHelper.getInstance(getApplicationContext());
				try {
					helper.getTrainingDao().update(training);
				} catch (SQLException e) {
					e.printStackTrace();
				}

			}
		}
		// Appends the sample to the in-memory list first and then to the database; without
		// geolocation its position fields are 0.
		if(isSaveNeeded) {
			Log.v("location", "save: isCombo:" + isCombo);
			ILocation location = new ILocation();
			location.setTrainingPK(training.getTrainingPK());
			location.setCreated(training.getUpdated());
			location.setUpdated(training.getUpdated());
			if(isGeoLocalized) {
				location.sethAccuracy((int)hereLocation.getAccuracy());
				location.setvAccuracy((int)hereLocation.getAccuracy());
				location.setLatitude(hereLocation.getLatitude());
				location.setLongitude(hereLocation.getLongitude());
				location.setAltitude((int)hereLocation.getAltitude());
			} else {
				location.sethAccuracy(0);
				location.setvAccuracy(0);
				location.setLatitude(0);
				location.setLongitude(0);
				location.setAltitude(0);
			}
			location.setTime(chronoTime);
			location.setDistance(training.getDistance());
			location.setCalories(training.getCalories());
			location.setSpeed(currentSpeed);
			location.setSpeedAvg(training.getSpeedAvg());
			location.setPace(training.getPace());
			location.setObjectiveRatio(training.getObjectiveRatio());
			location.setAscent(training.getAscent());
			location.setDescent(training.getDescent());
			location.setSteps(totalSteps);
			location.setHeart(training.getHeart());
			location.setPower(training.getPower());
			location.setCadence(training.getCadence());

			locations.add(location);

			DatabaseHelper helper = DatabaseHelper.getInstance(getApplicationContext());
			try {
				helper.getLocationDao().create(location);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A sensor counts as present if its last packet arrived within 2 s, and a footpod also needs a
	 * cadence above 0. isCrankRate is recomputed while combo data is fresh, and cleared with it.
	 */
	private void sensorAvailabilityQuickly() {
		if(Utils.getGMTNow() < lastHeartRate + 2000) isHeartRate = true;
		else isHeartRate = false;
		if(Utils.getGMTNow() < lastCombo + 2000) {
			isCombo = true;
			if(calculatedCombo.getCadence()>0) {
				isCrankRate = true;
			} else {
				isCrankRate = false;
			}
		} else {
			isCombo = false;
			isCrankRate = false;
		}
		if(Utils.getGMTNow() < lastPower + 2000) isPower = true;
		else isPower = false;
		if(Utils.getGMTNow() < lastFootpod + 2000 && runningData.getInstantaneousCadence()>0) isFootpod = true;
		else isFootpod = false;
		if(isCombo || isHeartRate || isCrankRate || isPower ||isFootpod) {
			isSensor = true;

		} else {
			isSensor = false;
		}
	}
	/**
	 * After refreshing the flags, updates the sensor list entry for heart-rate, power or combo
	 * data with its latest formatted reading. The entry is written only when the SDK reports an
	 * address for that service and the Bluetooth device for it has a name; footpod packets do not
	 * touch the list.
	 */
	private void sensorAvailability(SensorData data) {
		sensorAvailabilityQuickly();
		if(data.getType().equals("heartrate")) {
			try {
				Optional<String> address =mGarrerioBT.getAddressByServiceType(SupportedService.heartRate);
				if(address.notEmpty()){
					final BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
					BluetoothAdapter mBluetoothAdapter = manager.getAdapter();
					BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address.get());	  
					if(device!=null&&device.getName()!=null){
						sensorMap.put(address.get(), new JSONObject().put("type","heartrate")
								.put("status", true).put("hr", ""+Utils.formatHeart(((CardioSensorData)data).getHeartrate(), true)));
						sensorAdapter.notifyDataSetChanged();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if(data.getType().equals("power")) {
			try {
				Optional<String> address =mGarrerioBT.getAddressByServiceType(SupportedService.power);				
				if(address.notEmpty()){
					final BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
					BluetoothAdapter mBluetoothAdapter = manager.getAdapter();
					BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address.get());
					if(device!=null&&device.getName()!=null){
						sensorMap.put(address.get(), new JSONObject().put("type","power").put("status", true)
								.put("power", Utils.formatPower(((PowerSensorData)data).getPower(), true)));
						sensorAdapter.notifyDataSetChanged();
					}	
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if(data.getType().equals("combo")) {
			try {
				Optional<String> address =mGarrerioBT.getAddressByServiceType(SupportedService.bikeCombo);							
				if(address.notEmpty()){
					final BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
					BluetoothAdapter mBluetoothAdapter = manager.getAdapter();
					BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address.get());
					if(device!=null&&device.getName()!=null){
						sensorMap.put(address.get(),new JSONObject().put("type","combo").put("status", true)
								.put("speed", Utils.formatSpeed(calculatedCombo.getSpeed(), 1, true))
								.put("candence", Utils.formatCadence(calculatedCombo.getCadence(), true)));
						sensorAdapter.notifyDataSetChanged();
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns true when the training is running and the last saved location is at least 5 seconds old.
	 * Turns geolocation off when no location is available.
	 */	
	private boolean isValidLocation(Location location) {
		boolean isValid = false;
		if(hereLocation == null) {
			isGeoLocalized = false;
		}
		if(locations.size() > 0) {
			ILocation oldLocation = locations.get(locations.size() - 1);
			// With the last sample saved 3 s ago this returns false even while timing; at 5 s or
			// more it returns true in state 1.
			if(Utils.getGMTNow() - oldLocation.getCreated() < 5000) return false;
		}
		if(trainingState == 1) {
			isValid = true;
		}
		return isValid;
	}
	/**
	 * Picks the speed source in order: footpod, combo when the setting allows sensor speed, GPS,
	 * else 0. GPS speed in m/s is scaled to km/h: 2.5 gives 9.
	 */
	private double getSpeed() {
		double speed;
		if (isFootpod) {
			speed = runningData.getInstantaneousSpeed();
		}else if(setting.isSpeedFromSensor() && isCombo){	
			speed = calculatedCombo.getSpeed();
		}else if(isGeoLocalized) {
			speed = hereLocation.getSpeed()*3600/1000;
			if(speed < 0) speed = 0;
			// Hack, if current and old point are identical the GPS is unable to process a speed value in this case
			if(oldLocation.getLatitude() == hereLocation.getLatitude() && oldLocation.getLongitude() ==  hereLocation.getLongitude()){
				speed = 0;
			}	
		} else {
			speed = 0;
		}
		return speed;
	}
	/**
	 * Shifts the latest fix into oldLocation so getSpeed can compare the two.
	 */
	@Override
	public void onLocationChanged(Location location) {
		oldLocation = hereLocation;
		hereLocation = location;
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * Drags the pause button along its group. The left margin stays between 0 and the group width
	 * minus the play button width: with 400 and 100 px the limit is 300. Releasing past that limit
	 * sets state 2 and asks whether to stop; the button then snaps back to 0. Every event is
	 * consumed.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		final int X = (int) event.getRawX();
		if(view.getId() == R.id.mainlayout||view.getId() == R.id.workoutmenu){
			if (isMenuVisible) {
				scrollToContent();
			} 
		}
		else{
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
				// Offset between the finger and the button's edge, so the button does not jump
				// under the finger.
				delta = X - lParams.leftMargin;
				break;
			case MotionEvent.ACTION_UP:
				if (X-delta>pause_group.getWidth()-playButton.getWidth()) {
					trainingState = 2; 
					showConfirmDialog();
				}
				RelativeLayout.LayoutParams lsParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
				lsParams.leftMargin = 0;
				view.setLayoutParams(lsParams);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// Do nothing now
				break;
			case MotionEvent.ACTION_MOVE:
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
				if (X-delta<0) 
					layoutParams.leftMargin  =0;
				else if (X-delta>pause_group.getWidth()-playButton.getWidth()) {
					layoutParams.leftMargin = pause_group.getWidth()-playButton.getWidth();
				}else{
					layoutParams.leftMargin = X - delta;
				}
				view.setLayoutParams(layoutParams);
				break;
			}
			pause_group.invalidate();
		}
		return true;
	}
	/**
	 * Posts the start or end message in the background and reports the outcome by toast: an empty
	 * result when sharing is off (no toast), no_login when either token is missing, otherwise
	 * successful or failed.
	 */
	class TwitterTask extends AsyncTask<String, Integer,String>{
		// The training as it was when the task was made: the stop dialog's initInfo replaces the
		// field before the post is written.
		final Training ended = training;
		@Override
		protected String doInBackground(String... params) {
			String result;
			if(!shareTwitter){
				result="";
			}
			else{
				String sAccessToken=twitterPreferences.getString("accessToken", "");
				String sAccessTokenSecret=twitterPreferences.getString("accessTokenSecret", "");
				if(!sAccessToken.equals("")&&!sAccessTokenSecret.equals("")){
					TwitterConnect tc= new TwitterConnect(WorkoutActivity.this);
					boolean status = false;
					if(params[0].equals("start")){
						SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd    HH:mm:ss");
						String date = sDateFormat.format(new Date());
						String content="just started "+
								"a Machine Workout session "+
								"with #garreRio in "+date+".";
						status=tc.TwitterContributeText(content);
					}
					else if(params[0].equals("end")){
						SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd    HH:mm:ss");
						String date = sDateFormat.format(new Date());
						String content=String.format(getResources().getString(R.string.twitter_default_end_content),
								(int) ended.getTimeInMiliSec() / 60000)
								+ " in " + date;
						status=tc.TwitterContributeText(content);
					}
					Log.v(TAG, "TwitterTask status "+status);
					if(status){
						result="successful";
					}
					else result="failed";
				}
				else {
					result = "no_login";
				}
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result.equals("successful")){
				Toast.makeText(WorkoutActivity.this, "Send a tweet successful", Toast.LENGTH_LONG).show();
			}
			else if(result.equals("failed")){
				Toast.makeText(WorkoutActivity.this, "Send a tweet failed", Toast.LENGTH_LONG).show();
			}
			else if (result.equals("no_login")){
				Toast.makeText(WorkoutActivity.this, "Please go to setting login", Toast.LENGTH_LONG).show();
			}
		}
	}
    /**
     * Opens an analytics session for the visible period; onStop closes it.
     */
    @Override
    protected void onStart()
    {
      super.onStart();
      FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
        boolean handled;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            if (trainingState != 3) {
            	// Back is ignored while a training is in progress
            	handled = false;
            	break;
            }
            // falls through when no training is running
        default:
            // When idle the base class handles the key, so back behaves as usual.
            handled = super.onKeyDown(keyCode, event);
            break;
        }
        return handled;
	}
}
