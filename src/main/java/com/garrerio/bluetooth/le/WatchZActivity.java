/*
 * Pulls training sessions from a BLE watch through GarrerioBT and saves them with the ORM DAOs.
 * The get-data button starts a scan guarded by mSearching and a timeout; after connecting, the
 * watch time is set after a delay, and incoming packets are buffered in mDataReceived until a
 * frame's last packet, when commitData parses the whole frame. A summary frame leads to a detail
 * request for the first training not yet in the database, or, when none is left, to erasing the
 * watch's trainings and starting a cloud sync; a training frame opens a dialog whose save button
 * stores it and asks for the summary again, so downloads repeat one training at a time. mSearching
 * is the shared flag that decides whether connection toasts and the not-found dialog appear.
 */
package com.garrerio.bluetooth.le;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.darvds.ribbonmenu.RibbonMenuView;
import com.darvds.ribbonmenu.iRibbonMenuCallback;
import com.garrerio.bluetooth.le.cloud.SyncManager;
import com.garrerio.bluetooth.le.orm.DatabaseHelper;
import com.garrerio.bluetooth.le.orm.entity.ILocation;
import com.garrerio.bluetooth.le.orm.entity.Lap;
import com.garrerio.bluetooth.le.orm.entity.Training;
import com.garrerio.bluetooth.le.util.Optional;
import com.garrerio.bluetooth.le.watchz.WatchZPacket;
import com.garrerio.bluetooth.le.watchz.WatchZTraining;
import com.garrerio.bluetooth.le.watchz.WatchZTrainingSummary;
import com.garrerio.bluetooth.le.watchz.notifications.WatchZNotificationListener;
import com.garrerio.bluetooth.le.watchz.request.WatchZRequest;
import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;

import fr.garrerio.sdk.kernel.BLENotSupportedException;
import fr.garrerio.sdk.kernel.BLEUnstableException;
import fr.garrerio.sdk.kernel.BluetoothDisabledException;
import fr.garrerio.sdk.kernel.GarrerioBT;
import fr.garrerio.sdk.kernel.OnConnectListener;
import fr.garrerio.sdk.kernel.OnDataReceivedListener;
import fr.garrerio.sdk.kernel.OnDisconnectListener;
import fr.garrerio.sdk.kernel.OnExceptionListener;
import fr.garrerio.sdk.model.SensorData;
import fr.garrerio.sdk.model.SupportedService;
import fr.garrerio.sdk.model.WatchZRawData;
import fr.garrerio.sdk.model.request.SensorRequest;
import fr.garrerio.sdk.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class WatchZActivity extends OrmLiteBaseActivity<DatabaseHelper>  {
	
	/**
	 * Preference file and keys: ADDRESS holds the last watch address seen in a packet, SYNCDATE
	 * the full text shown for the last completed sync.
	 */
	static String PREF_NAME = "watchZPrefs";
	static String ADDRESS = "watchZAddress";
	static String SYNCDATE = "watchZsyncdate";
	
	
	/**
	 * If no training packet arrives within this time after scan, mTimeout runs canceled and the
	 * not-found dialog appears.
	 */
	static int CONNECTION_TIMEOUT = 20000;// in ms
	/**
	 * Delay between a connection and the setWatchTime request.
	 */
	static int STARTUP_TIME=4000;//in ms
	
	private RibbonMenuView rbmView;
	GarrerioBT mGarrerioBT;
	Button startButton;
	TextView txtdownloadDate;
	/**
	 * Total trainings advertised in the last summary and the index of the one being requested;
	 * shown as "current/total" in the download dialog title.
	 */
	int trainingTotal = 0;
	int currentTraining = 0;
	boolean mSearching = false;// true while scanning for the watch
	/**
	 * Packets of the frame being received; commitData copies and empties it once the last packet
	 * arrives.
	 */
	ArrayList<WatchZRawData> mDataReceived = new ArrayList<WatchZRawData>();
	/**
	 * Main-thread handler for the timeout and the delayed setWatchTime; onDestroy removes
	 * everything posted to it.
	 */
	Handler mUiThread = new Handler(Looper.getMainLooper());
	/**
	 * Localized activity name to activity id; its keys fill the dialog spinner and the selected
	 * name is looked up back to the id.
	 */
	Map<CharSequence,Integer> mActivitiesMap;
	RotateAnimation animation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//hide title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The no-title feature must already be requested at this point; requesting it after
		// content is set throws.
		setContentView(R.layout.activity_watchz);
		
		// A full turn around the view's centre; 3000 ms per turn and five repeats give six turns,
		// about 18000 ms, so the spin ends before the 20000 ms timeout unless cancelled sooner.
		animation= new RotateAnimation(0.0f, 360.0f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);

		animation.setDuration(3000);
		animation.setFillAfter(false);
		animation.setRepeatCount(5);
		
		txtdownloadDate=(TextView) findViewById(R.id.txtdownloadDate);
		SharedPreferences settings = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// Shows the saved sync text, or the bare prev_sync_info label when no sync has been
		// recorded.
		txtdownloadDate.setText(settings.getString(SYNCDATE, getString(R.string.prev_sync_info)));
		
		
		rbmView = (RibbonMenuView) findViewById(R.id.ribbonMenuView1);
	
		rbmView.setMenuClickCallback(new iRibbonMenuCallback() {

			@Override
			public void RibbonMenuItemClick(int itemId) {


			}
		});

		rbmView.setMenuItems(R.menu.ribbon_menu);
		
		findViewById(R.id.btnNav).setOnClickListener(new OnClickListener() {// menu button
			@Override
			public void onClick(View view) {
				rbmView.toggleMenu();
			}
		});
		

		findViewById(R.id.btnNotifyParameter).setOnClickListener(new OnClickListener() {// kinds of notification sent to the watch
			@Override
			public void onClick(View view) {
				// Key order matches the call, SMS and email labels below, so the index which
				// passed to the listener selects the matching key.
				final String[] keys = {WatchZNotificationListener.CALL_NOTIFY_NAME, WatchZNotificationListener.SMS_NOTIFY_NAME, WatchZNotificationListener.EMAIL_NOTIFY_NAME};
				final SharedPreferences prefs = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
				boolean[] checked = new boolean[keys.length];
				for (int i = 0; i < keys.length; i++)
					checked[i] = prefs.getBoolean(keys[i], false);
				new AlertDialog.Builder(WatchZActivity.this).setTitle(R.string.notifAccess)
				.setMultiChoiceItems(new CharSequence[]{getString(R.string.call), getString(R.string.sms), getString(R.string.email)}, checked,
						new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						// Each toggle is stored at once; OK only closes the dialog.
						prefs.edit().putBoolean(keys[which], isChecked).commit();
					}
				}).setPositiveButton(android.R.string.ok, null).show();
			}
		});

		View.OnClickListener clickHandler= new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps during a running scan are ignored; a new scan restarts the training
				// counter.
				if(!mSearching)
				{
					currentTraining=0;
					scan();
				}
			}
		}; 
	

		View view_getdata = findViewById(R.id.btnGetdata);
		view_getdata.setOnClickListener(clickHandler);
		
		view_getdata = findViewById(R.id.btnHome);
		view_getdata.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				WatchZActivity.this.finish();


				Intent intent = new Intent(getApplicationContext(), com.garrerio.bluetooth.le.home.HomeActivity.class);
				startActivity(intent);
				
			}
			
		});
		
		
		
		// Listeners are registered once here; mDataListener is removed again in onDestroy.
		mGarrerioBT = GarrerioBT.Factory.newInstance(this);

		mGarrerioBT.addCallback(mDataListener);
		mGarrerioBT.disconnectCallback(new OnDisconnectListener() {

			@Override
			public void onDisconnect(String peripheralAddress) {
				// The connection-lost toast appears only before the first training packet, while
				// mSearching is still true; the animation stops either way.
				if (mSearching) {
					mSearching = false;
					Toast.makeText(WatchZActivity.this, peripheralAddress + " " + 
							getString(R.string.connection_lost), Toast.LENGTH_LONG).show();
				}

				animation.cancel();
			}
		});
		mGarrerioBT.connectCallback(new OnConnectListener() {

			@Override
			public void onConnect(String peripheralAddress) {
				
				// Posted to the main handler rather than sent at once, so onDestroy's
				// removeCallbacksAndMessages drops it if the screen closes within STARTUP_TIME.
				mUiThread.postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        mGarrerioBT.sendRequest(WatchZRequest.setWatchTime());
                    }
                }, STARTUP_TIME);
				
			}
		});
		mGarrerioBT.exceptionCallback(new OnExceptionListener() {

			@Override
			public void onException(Exception e) {
				// Only these three exception types show a toast; any other exception shows
				// nothing.
				if (e instanceof BLEUnstableException) {
					Toast.makeText(WatchZActivity.this, R.string.ble_unstable, Toast.LENGTH_LONG).show();
				} else if (e instanceof BluetoothDisabledException) {
					Toast.makeText(WatchZActivity.this, R.string.ble_deactivated, Toast.LENGTH_LONG).show();
				} else if (e instanceof BLENotSupportedException) {
					Toast.makeText(WatchZActivity.this, R.string.ble_not_supported, Toast.LENGTH_LONG).show();
				}
			}
		});
		
		
		//map between activities id and activity name
		Map<CharSequence, Integer> aMap = new HashMap<CharSequence, Integer>();
		Resources r = this.getResources();

		// Ids run from 1 to 17. If two labels share the same text, the later put replaces the
		// earlier one and that id cannot be chosen.
		aMap.put(r.getString(R.string.activity1), 1);
		aMap.put(r.getString(R.string.activity2), 2);
		aMap.put(r.getString(R.string.activity3), 3);
		aMap.put(r.getString(R.string.activity4), 4);
		aMap.put(r.getString(R.string.activity5), 5);
		aMap.put(r.getString(R.string.activity6), 6);
		aMap.put(r.getString(R.string.activity7), 7);
		aMap.put(r.getString(R.string.activity8), 8);
		aMap.put(r.getString(R.string.activity9), 9);
		aMap.put(r.getString(R.string.activity10), 10);
		aMap.put(r.getString(R.string.activity11), 11);
		aMap.put(r.getString(R.string.activity12), 12);
		aMap.put(r.getString(R.string.activity13), 13);
		aMap.put(r.getString(R.string.activity14), 14);
		aMap.put(r.getString(R.string.activity15), 15);
		aMap.put(r.getString(R.string.activity16), 16);
		aMap.put(r.getString(R.string.activity17), 17);

		mActivitiesMap = Collections.unmodifiableMap(aMap);
		//Check an eventual notification listener access permission (needed to send notification)
		getNotificationAccessPermission();
		
	}
	
	/**
	 * Static so other components can read the saved watch address; returns an empty string when
	 * none is stored.
	 */
	public static String getSavedAddress(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return settings.getString(ADDRESS, "");
	}

	private String getSavedAddress() {
		return getSavedAddress(this);
	}

	@SuppressLint("CommitPrefEdits")
	private void setSavedAddress(String address) {
		SharedPreferences settings = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(ADDRESS, address);
		editor.commit();
	}

	private void scan()	{
		try {
			// Set before startScan so that, if startScan throws, canceled still sees a running
			// scan and shows the not-found dialog.
			mSearching = true;
			List<SupportedService> mServicelist = new ArrayList<SupportedService>();
			mServicelist.add(SupportedService.watch);
			mGarrerioBT.startScan(mServicelist);
			findViewById(R.id.btnGetdata).startAnimation(animation);
			// Removing any pending timeout first keeps a single timer, counted from this scan.
			mUiThread.removeCallbacks(mTimeout);
			mUiThread.postDelayed(mTimeout, CONNECTION_TIMEOUT);
		} catch (BLENotSupportedException e) {
			e.printStackTrace();
			canceled();
		} catch (BluetoothDisabledException e) {
			e.printStackTrace();
			canceled();
		}
	}
	
	/**
	 * Warn the user that no watch can be found within the connection timeout
	 */
	Runnable mTimeout = new Runnable() {

		@Override
		public void run() {
			canceled();
		}
	};
	
	public void getNotificationAccessPermission()
	{
		// The secure setting lists enabled notification listener components; a substring check on
		// the package name decides whether access was given.
		String enabledNotificationListeners = Settings.Secure.getString(getContentResolver(),"enabled_notification_listeners");
		String packageName = getPackageName(); 
		// check to see if the enabledNotificationListeners String contains our package name 
		if (enabledNotificationListeners == null || !enabledNotificationListeners.contains(packageName)) 
		{ 
			// in this situation we know that the user has not granted the app the Notification access permission
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	 		builder.setTitle(R.string.notifAccess)
	 		.setMessage(R.string.notifAccessMessage)
	 		.setNegativeButton(R.string.no, null)
	 		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {   
	 		public void onClick(DialogInterface dialog, int which) {
	 			// Opens the system screen where notification listener access is granted, by its
	 			// action string.
	 			Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
	 			startActivity(intent);
	 			}
	 		}).show();		
		}
	}
	
	
	/**
	 * Shows the not-found dialog only while a scan is still in progress. It always stops the
	 * animation and disconnects, and it is also the path used for a declined training, for command
	 * byte 0x90 and for onDestroy, which first ends the scan so that no dialog shows.
	 */
	@SuppressLint("NewApi") private void canceled()
	{
		// Clearing mSearching here means repeated calls show the dialog at most once per scan.
		if(mSearching)
		{
			mSearching = false;
			AlertDialog alertDialog = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT).create();
			alertDialog.setTitle(R.string.watchIconName);
			alertDialog.setMessage(getString(R.string.watchZnotFound));
			alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});        	
			alertDialog.show();
		}

		animation.cancel();
		
		mGarrerioBT.disconnect(new fr.garrerio.sdk.util.Optional<>());
	}


	@Override
	protected void onDestroy() {
		// No not-found dialog on the closing screen, and no timeout or start-up step after it.
		mSearching = false;
		mUiThread.removeCallbacksAndMessages(null);
		canceled();
		// Removing the listener stops frames from reaching commitData after the screen is
		// destroyed.
		mGarrerioBT.removeCallback(mDataListener);
		super.onDestroy();
	}

	OnDataReceivedListener mDataListener = new OnDataReceivedListener() {

		@Override
		public void onDataReceived(SensorData data) {
			// Only packets of type "watchZTraining" are handled; any other sensor data is ignored.
			if (data.getType().equals("watchZTraining")) {
				// The first such packet during a scan counts as a successful connection: the flag,
				// animation and timeout are cleared so neither the timeout nor a disconnect
				// reports failure.
				if (mSearching) {
					Toast.makeText(WatchZActivity.this, R.string.watchZconnectWithSucc, Toast.LENGTH_LONG).show();
					mSearching = false;
					animation.cancel();
					mUiThread.removeCallbacks(mTimeout);
				}
				WatchZRawData watchData = (WatchZRawData) data;
				// The address is written only when it differs from the saved one, avoiding a write
				// per packet.
				if (!watchData.getAddress().equals(getSavedAddress())) {
					setSavedAddress(watchData.getAddress());
				}
				mDataReceived.add(watchData);// build a list command by command
				
				if(WatchZPacket.isLastPacket(watchData))//End of a frame
				{
					commitData();//process data and do next request if needed
				}		

			}
		}
	};
	
	public void commitData(){//called when a complete frame has been received from the watch
		// The frame is copied before the buffer is cleared, so parsing and the requests sent below
		// work on this frame alone while new packets start a fresh frame.
		List<WatchZRawData> data = (List <WatchZRawData>) mDataReceived.clone();
		mDataReceived.clear();

		// An empty Optional means the frame was not parsed as a summary or training; its command
		// byte is then checked below.
		Optional<WatchZPacket> p = WatchZPacket.Factory.newPacketFromRawData(data);
		
		if (p.notEmpty()) {
	
			//Summary packet
			if (p.get() instanceof WatchZTrainingSummary) {
				WatchZTrainingSummary summary = (WatchZTrainingSummary) p.get();
				//If there are new sessions to download
				Optional<SensorRequest> downloadRequest=new Optional<SensorRequest>();
				List<Training> dbTrainings;
				trainingTotal = summary.getAdvertisedTrainings().size();
				// Each advertised training is checked against the database by start time, and only
				// the first unsaved one with a detail request is chosen. Example: advertised A
				// (saved), B and C (unsaved): B is requested and currentTraining becomes B's
				// index, while C waits for the next summary.
				for (Training t : summary.getAdvertisedTrainings()) {
					dbTrainings = new ArrayList<Training>();
					try {
						dbTrainings = DatabaseHelper.getInstance(getApplicationContext()).getTrainingDao()
							.queryBuilder().orderBy("startDateTime", false).where().eq("startDateTime", t.getStartDateTime()).query();
					} catch (Throwable e) {
						e.printStackTrace();
					}
					
					
					boolean isTrainingSaved = !dbTrainings.isEmpty();
					if (!isTrainingSaved && downloadRequest.isEmpty()){
						Optional<SensorRequest> request = summary.getTrainingDetailRequest(t);
						if (request.notEmpty()) {
							downloadRequest = request;
							currentTraining=summary.getTrainingIndex(t);
						}
					}
				}
						
				
				if (downloadRequest.notEmpty()) {
					Log.v(WatchZActivity.class.toString(), "Session found, let's download it.");
					mGarrerioBT.sendRequest(downloadRequest.get());		
					
				}
				
				else {
					// Reached when every advertised training is saved or has no detail request,
					// including a summary with no trainings.
					Log.v(WatchZActivity.class.toString(), "No new session, let's erase the old ones.");
					
					mGarrerioBT.sendRequest(WatchZRequest.deleteAllTrainings());
					
					SyncManager.getInstance().launchSync(this);
					// The day/month/year text is stored with its label and shown at once; onCreate
					// shows it again on the next visit.
					SimpleDateFormat format=new SimpleDateFormat("dd/MM/yyyy");
					String strDate=getString(R.string.prev_sync_info)+" "+format.format(Utils.getNow());
									
					getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE).edit().putString(SYNCDATE,strDate).commit();

					txtdownloadDate.setText(strDate);
					
					Toast.makeText(this, R.string.sync_finish_info, Toast.LENGTH_LONG).show();
				
				}
						
			}
			else if (p.get() instanceof WatchZTraining) {//A training
				final WatchZTraining t = (WatchZTraining) p.get();
				final Pair<Training, List<ILocation>> training = t.getTraining();
				// A training frame without a Training object shows nothing and sends no further
				// request.
				if (training.first != null) {
					// runOnUiThread runs the dialog code at once on the UI thread and posts it
					// there otherwise.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							final Dialog dialog = new Dialog(WatchZActivity.this, android.R.style.Theme_Holo_Light_Dialog);
							dialog.setContentView(R.layout.dialog_watchz_training);
							dialog.setTitle(getString(R.string.new_training) +
									" "+ currentTraining + "/"
									+ trainingTotal);
							Button downloadSession = (Button) dialog.findViewById(R.id.okDownload);
							downloadSession.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									try {//save training with all its trackpoints then download next one if exists
										// The selected spinner label is looked up back to its id
										// through mActivitiesMap and unboxed to int.
										int activityId =  mActivitiesMap.get(((Spinner)dialog.findViewById(R.id.activitySpinner)).getSelectedItem().toString());
										Training train = (Training)training.first;
										train.setActivityType(activityId);
										// The training is stored first, then its locations and
										// laps; asking for the summary again afterwards finds this
										// start time in the database, so the next unsaved training
										// is requested, until none remain and the erase branch
										// runs.
										DatabaseHelper.getInstance(getApplicationContext()).getTrainingDao().create(train);
										//for training
										List<ILocation> locations = (List<ILocation>)training.second;
										for (ILocation l : locations) {
											DatabaseHelper.getInstance(getApplicationContext()).getLocationDao().create(l);
										}
										Pair<Training, List<Lap>> trainingLaps = t.getTrainingLap((Training)training.first);
										List<Lap> Laps = (List<Lap>)trainingLaps.second;
										for (Lap lap : Laps) {
											DatabaseHelper.getInstance(getApplicationContext()).getLapDao().create(lap);
										}		
										mGarrerioBT.sendRequest(WatchZRequest.getTrainingSummary());//ask for the next training
									} catch (Throwable e) {
										e.printStackTrace();
									}
								}
							});
							Button notDownload = (Button) dialog.findViewById(R.id.dontDownload);
							notDownload.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									// mSearching is already false once a training frame has
									// arrived, so canceled here only stops the animation and
									// disconnects, without the not-found dialog.
									canceled();	
								}		
							});
							Date trainingDate = new Date(((Training)training.first).getStartDateTime());
							long time = ((Training)training.first).getTimeInMiliSec();


							// Example: 3725000 ms gives 1 hour, 62 - 60 = 2 minutes and 3725 -
							// 3720 = 5 seconds, shown as "01:02:05".
							String timeStr = String.format("%02d:%02d:%02d", 
									TimeUnit.MILLISECONDS.toHours(time),
									TimeUnit.MILLISECONDS.toMinutes(time) - 
									TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(time)),
									TimeUnit.MILLISECONDS.toSeconds(time) -
									TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time)));


							((TextView) dialog.findViewById(R.id.watchzDownloadMessage)).
							setText(android.text.format.DateFormat.getDateFormat(WatchZActivity.this).format(trainingDate) +		
									" - " +		
									timeStr 
									);	
							// Spinner labels come from the map's key set, so their order follows
							// the HashMap, not the activity ids.
							ArrayList<CharSequence> activities = new ArrayList<CharSequence> ();
							for (CharSequence c : mActivitiesMap.keySet()) {
								activities.add(c);
							}
							CharSequence[] cs = activities.toArray(new CharSequence[activities.size()]);
							ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(getApplicationContext(),R.layout.spinner_layout ,cs);

							((Spinner)dialog.findViewById(R.id.activitySpinner)).setAdapter(adapter);
							dialog.show();	
						}
					});
				}
			}
		}
		else {//p.isEmpty	
			Log.w(WatchZActivity.class.getName(), "Invalid packet group or unknown command");
			// react to the command byte of the unparsed frame
			if((byte) 0x80 == data.get(0).getRawData()[1])
				mGarrerioBT.sendRequest(WatchZRequest.setUserInfo());
			if((byte) 0x82 == data.get(0).getRawData()[1])
				mGarrerioBT.sendRequest(WatchZRequest.getTrainingSummary());
			if((byte) 0x90 == data.get(0).getRawData()[1])
				canceled();

		}
	}
}
