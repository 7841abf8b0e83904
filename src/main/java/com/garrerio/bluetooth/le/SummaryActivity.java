/*
 * Shows a saved training (Constants.selectedTraining) in one of five tabs swapped into
 * layoutContent: report, statistics graph, map, weather and a free-text note. The viewType field
 * picks the tab; each tab button sets it and calls loadData, which first stores any note text from
 * writeView as the training's description and then lets changeComp rebuild the content area from
 * the location and lap tables. Sharing takes a snapshot of the current tab into shareBitmap and
 * sends it to Twitter through TwitterTask, or to Facebook and email through mHandler messages; the
 * map tab delivers its snapshot later through mHandler as a file path. Deleting removes the
 * training locally, passes a delete request to ConnectionManager and closes the screen.
 */
package com.garrerio.bluetooth.le;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.garrerio.bluetooth.le.cloud.SyncManager;
import com.garrerio.bluetooth.le.cloud.net.ConnectionManager;
import com.garrerio.bluetooth.le.cloud.net.ServerResponseListener;
import com.garrerio.bluetooth.le.cloud.request.RequestFactory;
import com.garrerio.bluetooth.le.common.Constants;
import com.garrerio.bluetooth.le.common.Utils;
import com.garrerio.bluetooth.le.engine.IMEngine;
import com.garrerio.bluetooth.le.orm.DatabaseHelper;
import com.garrerio.bluetooth.le.orm.entity.ILocation;
import com.garrerio.bluetooth.le.orm.entity.Lap;
import com.garrerio.bluetooth.le.orm.entity.Profile;
import com.garrerio.bluetooth.le.share.FacebookConnect;
import com.garrerio.bluetooth.le.share.TwitterConnect;
import com.garrerio.bluetooth.le.view.GraphView;
import com.garrerio.bluetooth.le.view.MapView;
import com.garrerio.bluetooth.le.view.ReportView;
import com.garrerio.bluetooth.le.view.WeatherView;
import com.garrerio.bluetooth.le.view.WriteView;
import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

/**
 * The activity is its own click listener; onClick tells buttons apart by comparing the clicked
 * view with each stored field.
 */
public class SummaryActivity extends OrmLiteBaseActivity<DatabaseHelper> implements View.OnClickListener{

	private Button btnWorkout;
	private ImageButton btnNav;
	private ImageButton btnDelete;
	private ImageButton btnHome;
	private LinearLayout layoutContent;
	private ImageView btnReport;
	private ImageView btnState;
	private ImageView btnMap;
	private ImageView btnWeather;
	private ImageView btnWrite;
	private Button btnShare;
	private LinearLayout layoutShare;
	private Button btnTwitter;
	private Button btnFacebook;
	private Button btnEmail;
	/**
	 * currentLocation is the last known fix, used only as the current-position pin on the map tab;
	 * it stays null when neither provider has a fix.
	 */
	LocationManager locationManager = null;
	Location currentLocation = null;
	private Context mContext;
	/**
	 * Holds the Twitter access token and secret that TwitterTask reads before posting.
	 */
	SharedPreferences twitterPreferences;
	SharedPreferences facebookPreferences;

	// Content
	private int viewType = 1;
	/**
	 * One view per tab (1 report, 2 graph, 3 map, 4 weather, 5 note), built once in initViews and
	 * re-added on each tab switch, so each keeps its state, such as typed note text, while the
	 * activity lives.
	 */
	private ReportView reportView;
	private WriteView writeView;
	private WeatherView weatherView;
	private MapView mapView;
	private GraphView graphView;

	/**
	 * Written on the UI thread by onClick or mHandler and read by TwitterTask on its background
	 * thread.
	 */
	Bitmap shareBitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_summary);
		mContext = this.getBaseContext();
		initLocationManager();
		twitterPreferences = this.getSharedPreferences("twitter", 0);
		facebookPreferences = this.getSharedPreferences("facebook", 0);
		// Order matters: loadData reads writeView and changeComp uses layoutContent and the tab
		// icons, so the widgets and tab views must exist before the first tab (report, viewType 1)
		// is loaded.
		initComponent();
		initViews();
		loadData();
    }

	/**
	 * Tries the GPS provider first and falls back to the network provider only when GPS has no
	 * last fix; both can give null.
	 */
	private void initLocationManager(){
		locationManager=(LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
		currentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (currentLocation == null){
			currentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
	}

	/**
	 * Binds each widget from the layout and routes every button and tab icon to onClick.
	 */
	private void initComponent(){
		btnWorkout = (Button)findViewById(R.id.btnWorkout);
		btnWorkout.setOnClickListener(this);
		layoutContent = (LinearLayout)findViewById(R.id.layoutContent);
		btnNav = (ImageButton)findViewById(R.id.btnNav);
		btnDelete = (ImageButton)findViewById(R.id.btnDelete);
		btnHome = (ImageButton)findViewById(R.id.btnHome);
		btnHome.setOnClickListener(this);
		btnReport = (ImageView)findViewById(R.id.imageReport);
		btnState = (ImageView)findViewById(R.id.imageState);
		btnMap = (ImageView)findViewById(R.id.imageMap);
		btnWeather = (ImageView)findViewById(R.id.imageWeather);
		btnWrite = (ImageView)findViewById(R.id.imageWrite);
		btnShare = (Button)findViewById(R.id.sharebutton);
		layoutShare = (LinearLayout)findViewById(R.id.layoutShare);
		btnTwitter = (Button)findViewById(R.id.btnTwitter);
		btnFacebook = (Button)findViewById(R.id.btnFacebook);
		btnEmail = (Button)findViewById(R.id.btnEmail);
		btnDelete.setOnClickListener(this);
		btnReport.setOnClickListener(this);
		btnState.setOnClickListener(this);
		btnMap.setOnClickListener(this);
		btnWeather.setOnClickListener(this);
		btnWrite.setOnClickListener(this);
		btnNav.setOnClickListener(this);
		btnShare.setOnClickListener(this);
		btnTwitter.setOnClickListener(this);
		btnFacebook.setOnClickListener(this);
		btnEmail.setOnClickListener(this);

		TextView tv = (TextView)findViewById(R.id.txtTitle);
		// The title uses a font loaded from the app's assets.
		tv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Quicksand-Bold.otf"));
		tv.setTextSize(20);
		tv.setTextColor(getResources().getColorStateList(android.R.color.white));
		tv.setText(R.string.trainingsummary);
	}

	/**
	 * The map view gets mHandler, the handler that later receives the snapshot messages whose ids
	 * getViewScreenshot passes to it.
	 */
	private void initViews(){
		reportView = new ReportView(this);
		writeView = new WriteView(this);
		weatherView = new WeatherView(this);
		mapView = new MapView(this, mHandler);
		graphView = new GraphView(this);
		mapView.hideControlPanel();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event (repeat count 0) saves the note, so holding the key doesn't
		// write the row again.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			if (viewType == 5){
				String content = writeView.getContent();
				// An empty note is never saved, so clearing the text leaves the stored description
				// unchanged.
				if (!content.equals("")){
					Constants.selectedTraining.setDescription(content);
					try {
						getHelper().getTrainingDao().update(Constants.selectedTraining);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v){
		// Nav, back and workout all save the note the same way before leaving, but only while the
		// note tab is shown.
		if (v.equals(btnNav)){
			if (viewType == 5){
				String content = writeView.getContent();
				if (!content.equals("")){
					Constants.selectedTraining.setDescription(content);
					try {
						getHelper().getTrainingDao().update(Constants.selectedTraining);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
			finish();
		}
		else if (v.equals(btnReport)){
			// A tab switch saves the note through loadData whatever tab was showing, since
			// writeView keeps its text while hidden.
			viewType = 1;
			loadData();
		}
		else if (v.equals(btnState)){
			viewType = 2;
			loadData();
		}
		else if (v.equals(btnMap)){
			viewType = 3;
			loadData();
		}
		else if (v.equals(btnWeather)){
			viewType = 4;
			loadData();
		}
		else if (v.equals(btnWrite)){
			viewType = 5;
			loadData();
		}
		else if (v.equals(btnWorkout)){
			if (viewType == 5){
				String content = writeView.getContent();
				if (!content.equals("")){
					Constants.selectedTraining.setDescription(content);
					try {
						getHelper().getTrainingDao().update(Constants.selectedTraining);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
			// The summary is finished before WorkoutActivity starts, so it is not left on the back
			// stack.
			finish();
			Intent intent = new Intent(getApplicationContext(), WorkoutActivity.class);
			startActivity(intent);
		}
		else if (v.equals(btnDelete)){
			showConfirmDialog();
		}
		else if (v.equals(btnShare)) {
			// Toggles the share panel; if the panel is GONE neither branch runs and it stays
			// hidden.
			if (layoutShare.getVisibility() == View.INVISIBLE) {
				layoutShare.setVisibility(View.VISIBLE);
			} else if (layoutShare.getVisibility() == View.VISIBLE) {
				layoutShare.setVisibility(View.INVISIBLE);
			}
		}
		else if (v.equals(btnTwitter)) {
			shareBitmap = getViewScreenshot(v);
			// shareBitmap is read on the background thread. The task posts only a non-null bitmap;
			// otherwise it reports "failed". On the map tab the snapshot's message starts it.
			if (viewType != 3) {
				TwitterTask task = new TwitterTask();
				task.execute("");
			}
		}
		else if (v.equals(btnFacebook)) {
			layoutShare.setVisibility(View.INVISIBLE);
			shareBitmap = getViewScreenshot(v);
			// On tabs other than the map the bitmap is ready now and the message carries no file
			// path; on the map tab shareBitmap is null here and the snapshot's own message does
			// the sharing.
			if(shareBitmap  != null)
				mHandler.sendEmptyMessage(SHAREFACEBOOK);
		}
		else if (v.equals(btnEmail)) {
			layoutShare.setVisibility(View.INVISIBLE);
			shareBitmap = getViewScreenshot(v);
			if(shareBitmap  != null)
				mHandler.sendEmptyMessage(SHAREEMAIL);
		}
		else if (v.equals(btnHome)){
			finish();
			Intent intent = new Intent(getApplicationContext(), com.garrerio.bluetooth.le.home.HomeActivity.class);
			startActivity(intent);
		}
	}


	/**
	 * Returns a bitmap at once for tabs 1, 2, 4 and 5. For the map tab it returns null and asks
	 * the map for a snapshot, passing the message id that matches the button, so the right share
	 * handler runs when the snapshot arrives. msgID stays 0 only if a button other than the three
	 * share buttons is passed.
	 */
	private Bitmap getViewScreenshot(View v){
		Bitmap bitmap = null;
		switch (viewType){
			case 1 :
				bitmap = reportView.getReportScreenShot();
				break;
			case 2 :
				bitmap = graphView.getGraphScreenShot();
				break;
			case 3 :
				// The map snapshot is delivered asynchronously through mHandler
				int msgID = 0;
				if (v.equals(btnTwitter))
					msgID = SHARETWITTER;
				if (v.equals(btnFacebook))
					msgID = SHAREFACEBOOK;
				if (v.equals(btnEmail))
					msgID = SHAREEMAIL;
				mapView.getGoogleMapSnapshot(msgID);
				break;
			case 4 :
				bitmap = Utils.getScreenShot(weatherView);
				break;
			case 5 :
				bitmap = Utils.getScreenShot(writeView);
				break;
			default :
				break;
		}

		return bitmap;
	}

	/**
	 * Runs on every tab switch and at start-up: any non-empty note text is written to the selected
	 * training before the content area is rebuilt.
	 */
	private void loadData(){

		String content = writeView.getContent();
		if (!content.equals("")){
			Constants.selectedTraining.setDescription(content);
			try {
				getHelper().getTrainingDao().update(Constants.selectedTraining);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		changeComp();
	}

	/**
	 * Clears the content area first, so exactly one tab view is attached; each case turns the
	 * chosen icon on and the other four off. A viewType outside 1 to 5 leaves the area empty.
	 */
	private void changeComp(){
		layoutContent.removeAllViews();
		switch (viewType){
			case 1 :
				btnReport.setImageResource(R.drawable.stattistic_button_report_on);
				btnState.setImageResource(R.drawable.stattistic_button_statistics_off);
				btnMap.setImageResource(R.drawable.stattistic_button_map_off);
				btnWeather.setImageResource(R.drawable.stattistic_button_weather_off);
				btnWrite.setImageResource(R.drawable.stattistic_button_write_off);
				loadReportContent();
				break;
			case 2 :
				btnReport.setImageResource(R.drawable.stattistic_button_report_off);
				btnState.setImageResource(R.drawable.stattistic_button_statistics_on);
				btnMap.setImageResource(R.drawable.stattistic_button_map_off);
				btnWeather.setImageResource(R.drawable.stattistic_button_weather_off);
				btnWrite.setImageResource(R.drawable.stattistic_button_write_off);
				loadStateContent();
				break;
			case 3 :
				btnReport.setImageResource(R.drawable.stattistic_button_report_off);
				btnState.setImageResource(R.drawable.stattistic_button_statistics_off);
				btnMap.setImageResource(R.drawable.stattistic_button_map_on);
				btnWeather.setImageResource(R.drawable.stattistic_button_weather_off);
				btnWrite.setImageResource(R.drawable.stattistic_button_write_off);
				loadMapContent();
				break;
			case 4 :
				btnReport.setImageResource(R.drawable.stattistic_button_report_off);
				btnState.setImageResource(R.drawable.stattistic_button_statistics_off);
				btnMap.setImageResource(R.drawable.stattistic_button_map_off);
				btnWeather.setImageResource(R.drawable.stattistic_button_weather_on);
				btnWrite.setImageResource(R.drawable.stattistic_button_write_off);
				loadWeatherContent();
				break;
			case 5 :
				btnReport.setImageResource(R.drawable.stattistic_button_report_off);
				btnState.setImageResource(R.drawable.stattistic_button_statistics_off);
				btnMap.setImageResource(R.drawable.stattistic_button_map_off);
				btnWeather.setImageResource(R.drawable.stattistic_button_weather_off);
				btnWrite.setImageResource(R.drawable.stattistic_button_write_on);
				loadWriteContent();
				break;
			default :
				break;
		}
	}

	/**
	 * A null description leaves whatever text writeView already holds.
	 */
	private void loadWriteContent(){
		String content = Constants.selectedTraining.getDescription();
		if (content != null){
			writeView.setInfo(content);
		}
		layoutContent.addView(writeView, fillParam());
	}

	/**
	 * Loads the training's locations in ascending creation order; if the query throws, the report
	 * gets a null list.
	 */
	private void loadReportContent(){
		List<ILocation> locations = null;
		try {
			locations = getHelper().getLocationDao().queryBuilder().orderBy("created", true)
					.where().eq("trainingPK", Constants.selectedTraining.getTrainingPK()).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		reportView.setInfo(Constants.selectedTraining, locations);
		layoutContent.addView(reportView, fillParam());
	}

	/**
	 * The graph gets the same ordered locations plus the laps, each list null if its own query
	 * fails.
	 */
	private void loadStateContent(){
		List<ILocation> locations = null;
		try {
			locations = getHelper().getLocationDao().queryBuilder().orderBy("created", true)
					.where().eq("trainingPK", Constants.selectedTraining.getTrainingPK()).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		List<Lap> laps = null;
		try {
			laps = getHelper().getLapDao().queryBuilder().orderBy("created", true)
					.where().eq("trainingPK", Constants.selectedTraining.getTrainingPK()).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		graphView.setInfo(Constants.selectedTraining, locations, laps);
		layoutContent.addView(graphView, fillParam());
	}

	private void loadMapContent(){

		List<ILocation> locations = null;
		try {
			locations = getHelper().getLocationDao().queryBuilder().orderBy("created", true)
					.where().eq("trainingPK", Constants.selectedTraining.getTrainingPK()).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// currentLocation may be null here when no last fix was found at start-up.
		mapView.setPins(currentLocation, locations);

		layoutContent.addView(mapView, fillParam());
	}

	private void loadWeatherContent(){

		// A null weather string leaves the weather view showing what it last held.
		String weather = Constants.selectedTraining.getWeather();
		if (weather != null){
			weatherView.setInformation(weather, this);
		}

		layoutContent.addView(weatherView, fillParam());
	}

	/**
	 * Makes each tab view fill the content area in both directions.
	 */
	private ViewGroup.LayoutParams fillParam(){
		return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
	}

	/**
	 * On "yes" the same training object is deleted locally and then sent in the server delete
	 * request; finish runs without waiting for the server listener, whose toast reports success or
	 * the error.
	 */
	private void showConfirmDialog(){
		new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.activityDeleteTitle))
				.setMessage(getResources().getString(R.string.activityDeleteMessage))
				.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						try {
							// A failed local delete is only logged; the server request is still
							// sent and the screen still closes.
							getHelper().getTrainingDao().delete(Constants.selectedTraining);
						} catch (SQLException e) {
							e.printStackTrace();
						}
						Profile profile = IMEngine.getInstance().setting.getProfile();
						com.garrerio.bluetooth.le.cloud.request.Request request = RequestFactory.newDeleteTrainingRequest(profile, Constants.selectedTraining,
								new ServerResponseListener<Boolean>() {
							public void onServerResponse(Boolean validResponse) {
								Toast.makeText(SummaryActivity.this, R.string.success, Toast.LENGTH_SHORT).show();
							}
							public void onServerError(Throwable error) {
								SyncManager.getInstance().toastError(error, SummaryActivity.this);
							}
						});
						ConnectionManager.Factory.getInstance().handleRequest(request);
						finish();
					}
				})
				.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
	}

	/**
	 * doInBackground runs off the UI thread and returns one of three results: "no_login" when
	 * either stored token is empty, "failed" when the bitmap is null or the post returns false,
	 * otherwise "successful".
	 */
	class TwitterTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {

			String result;
			String sAccessToken = twitterPreferences.getString("accessToken", "");
			String sAccessTokenSecret = twitterPreferences.getString("accessTokenSecret", "");
			if (!sAccessToken.equals("") && !sAccessTokenSecret.equals("")) {
				TwitterConnect tc = new TwitterConnect(SummaryActivity.this);
				boolean status = false;
				if (shareBitmap != null) {
					status = tc.TwitterContributePicture("", shareBitmap, "");
				}
				if (status) {
					result = "successful";
				} else {
					result = "failed";
				}
			} else {
				result = "no_login";
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result.equals("successful")) {

				Toast.makeText(SummaryActivity.this, "Send a tweet successful", Toast.LENGTH_LONG).show();
			} else if (result.equals("failed")) {

				Toast.makeText(SummaryActivity.this, "Send a tweet failed", Toast.LENGTH_LONG).show();
			} else if (result.equals("no_login")) {
				Toast.makeText(SummaryActivity.this, "Please go to setting login", Toast.LENGTH_LONG).show();
			}
		}
	}

	Dialog mErrorDialog;
	/**
	 * Message ids for the share targets: sent directly for tabs with an instant snapshot, or
	 * handed to the map for its deferred one.
	 */
	final int SHAREFACEBOOK = 1010;
	final int SHAREEMAIL = 1011;
	final int SHARETWITTER = 1012;
	/**
	 * Created while the activity is constructed on the main thread, so every message, including
	 * the map's, is handled on the UI thread.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch (msg.what)
			{
				case Utils.ERROR_MSG_NO_GOOGLEMAP :
					// The dialog can't be dismissed by back; only its OK button closes it.
					mErrorDialog = new AlertDialog.Builder(SummaryActivity.this)
							.setMessage(SummaryActivity.this.getString(R.string.googlemap_no_installed))
							.setCancelable(false)
							.setPositiveButton(SummaryActivity.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									mErrorDialog.cancel();
								}
							})
							.create();

					mErrorDialog.show();
					break;
				// Sent only by the map tab's snapshot, with msg.obj set to its file.
				case SHARETWITTER:
					// decodeFile gives null if the file can't be decoded, in which case
					// TwitterTask reports "failed".
					shareBitmap = BitmapFactory.decodeFile((String)msg.obj);
					new TwitterTask().execute("");
					break;
				case SHAREFACEBOOK:
					// msg.obj is null for direct sends, so the bitmap taken in onClick is kept.
					if(msg.obj != null)
						shareBitmap = BitmapFactory.decodeFile((String)msg.obj);
					SharedPreferences facebookPreferences = SummaryActivity.this.getSharedPreferences("facebook", 0);
					// Posting needs the "facebookEnable" flag, which defaults to false; without it
					// the user only sees a toast pointing to settings.
					if (!facebookPreferences.getBoolean("facebookEnable", false))
						Toast.makeText(SummaryActivity.this, R.string.facebook_sharephoto_setting, Toast.LENGTH_LONG).show();
					else {
						// The callback reports success or failure from the response's error field.
						FacebookConnect.postPictureUpdate(SummaryActivity.this, shareBitmap, new Request.Callback() {
							public void onCompleted(Response response) {
								Log.v("SummaryActivity", "postPictureUpdate onCompleted "+response);
								if(response.getError() == null)
									Toast.makeText(SummaryActivity.this, R.string.facebook_sharephoto_success, Toast.LENGTH_LONG).show();
								else
									Toast.makeText(SummaryActivity.this, R.string.facebook_sharephoto_failure, Toast.LENGTH_LONG).show();
							}});
					}
					break;
				case SHAREEMAIL:
					if(msg.obj != null)
						shareBitmap = BitmapFactory.decodeFile((String)msg.obj);

					// One fixed file on external storage is reused and overwritten for every email
					// share.
					File f = new File(Environment.getExternalStorageDirectory() + "/garreRioScreenshot.png");
					try {
						// createNewFile just returns false when the file already exists, so the
						// exists check below covers both a new and an earlier file.
						f.createNewFile();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					if (f.exists()){
						FileOutputStream fOut = null;
						try {
							fOut = new FileOutputStream(f);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							Toast.makeText(SummaryActivity.this, R.string.email_sharephoto_error, Toast.LENGTH_LONG).show();
							// Leaves the SHAREEMAIL case without sending when the file can't be
							// opened for writing.
							break;
						}
						// PNG is lossless, so the quality value 100 has no effect.
						shareBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
						try {
							fOut.flush();
						} catch (IOException e) {
							e.printStackTrace();
						}
						try {
							fOut.close();
						} catch (IOException e) {
							e.printStackTrace();
						}

						// Sends the screenshot as an attachment through any app that handles
						// ACTION_SEND, with the file name as the subject.
						Intent intent = new Intent(Intent.ACTION_SEND) ;
						intent.putExtra (Intent.EXTRA_SUBJECT, f.getName());
						intent.putExtra(Intent.EXTRA_TEXT, SummaryActivity.this.getString(R.string.email_sharetext_content));
						intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
						intent.setType("application/octet-stream");
						SummaryActivity.this.startActivity(intent);
					}
					else
						Toast.makeText(SummaryActivity.this, R.string.email_sharephoto_error, Toast.LENGTH_LONG).show();
					break;
			}
		}
	};

}
