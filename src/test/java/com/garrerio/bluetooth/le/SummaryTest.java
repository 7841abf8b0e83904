/*
 * Builds one saved training in setUp, points Constants.selectedTraining at it and opens
 * SummaryActivity; each test then drives one part of that screen. The training has its row, seven
 * location samples 30 s apart, one lap and a heart alarm zone. The helper text reads a TextView,
 * and click taps a view then idles the main looper so posted work has run before the assertions.
 * stored() rereads the row from the database, which is how saved notes and deletion are seen. The
 * share and delete tests use the shared CloudServer and TwitterServer, and set the static Facebook
 * and Twitter clients back to null when they finish.
 */
package com.garrerio.bluetooth.le;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Session;
import com.garrerio.bluetooth.le.cloud.Cloud;
import com.garrerio.bluetooth.le.cloud.SyncManager;
import com.garrerio.bluetooth.le.cloud.SyncTest;
import com.garrerio.bluetooth.le.common.Constants;
import com.garrerio.bluetooth.le.engine.IMEngine;
import com.garrerio.bluetooth.le.orm.DatabaseHelper;
import com.garrerio.bluetooth.le.orm.entity.ILocation;
import com.garrerio.bluetooth.le.orm.entity.Lap;
import com.garrerio.bluetooth.le.orm.entity.Training;
import com.garrerio.bluetooth.le.share.FacebookConnect;
import com.garrerio.bluetooth.le.share.TwitterConnect;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.CloudServer;
import server.TwitterServer;

/**
 * The summary of a saved training: its five tabs, delete and share.
 */
@RunWith(RobolectricTestRunner.class)
public class SummaryTest {
	/**
	 * The training as set up here; its key is what stored() and the location and lap rows refer
	 * to.
	 */
	private Training training;
	private SummaryActivity activity;

	@Before
	public void setUp() throws Exception {
		HistoryTest.restart();
		// This zone decides the 42% asserted on the report tab: of the seven samples' 100 to 180
		// bpm, only 140, 150 and 160 lie in 130 to 165, and 3/7 = 42.86 %, shown truncated as 42%.
		IMEngine.getInstance().setting.setHrAlarmMin(130);
		IMEngine.getInstance().setting.setHrAlarmMax(165);
		// The report expects 1.50 km, 00: 03: 00 and 120.0 kcal, which match the 1500, 180 and 120
		// passed here.
		training = HistoryTest.save("2024-03-05 08:00", 1, 1500, 180, 120);
		training.setTrainingType(3);
		// A 5000 m objective at ratio 0.755 is shown as "5.00 km, 75.50 %", under the goal type
		// "Distance".
		training.setObjective(5000);
		training.setObjectiveRatio(0.755);
		// A pace of 360 s per km is shown as " 06: 00 / km", with its leading space.
		training.setPaceAvg(360);
		training.setSpeedAvg(10);
		training.setSpeedMax(15);
		training.setHeartAvg(145);
		training.setHeartMax(180);
		training.setPowerMax(250);
		training.setCadenceAvg(80);
		// Condition code 32 selects both the "sunny" text and the weather_32 drawable on the
		// weather tab; the wind, humidity, pressure and temperature values reappear unchanged
		// there.
		training.setWeather("{\"codeCondition\":32,\"windSpeed\":10,\"humidity\":65,\"temperature\":21,\"pressure\":1013}");
		DatabaseHelper db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
		// The setters above change only this object; update writes them to the row so the screen
		// and stored() read the same values.
		db.getTrainingDao().update(training);
		Constants.selectedTraining = training;
		// Samples 0 to 6 run from 0 to 3:00 in 30 s steps and from 0 to 1500 m in 250 m steps; the
		// 0.001° latitude steps give the map tab its 7-point route.
		for (int i = 0; i <= 6; i++) {
			ILocation l = new ILocation();
			l.setTrainingPK(training.getTrainingPK());
			l.setCreated(i);
			l.setTime(i * 30000);
			l.setDistance(i * 250);
			l.setHeart(new int[] { 100, 120, 140, 150, 160, 170, 180 }[i]);
			l.setLatitude(48.85 + i * 0.001);
			l.setLongitude(2.35);
			db.getLocationDao().create(l);
		}
		Lap lap = new Lap();
		lap.setTrainingPK(training.getTrainingPK());
		// A single lap at 90000 ms, shown as "01:30" on the statistics tab.
		lap.setTime(90000);
		db.getLapDao().create(lap);
		// Built only now, so it finds the rows and the selected training created above.
		activity = Robolectric.buildActivity(SummaryActivity.class).setup().get();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls for up to 2000 × 10 ms, about 20 s of real time, idling the main looper between
	 * checks; the final assertTrue makes a timeout fail the test.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void reportTabShowsTheTraining() {
		assertEquals("Tue, 05 Mar 2024", text(R.id.textDate));
		assertEquals("Running", text(R.id.buttonActivity));
		assertEquals("Distance", text(R.id.textGoalType));
		assertEquals("5.00 km, 75.50 %", text(R.id.textGoalValue));
		assertEquals("1.50 km", text(R.id.textDistance));
		assertEquals("00: 03: 00", text(R.id.textDistanceDuration));
		assertEquals(" 06: 00 / km", text(R.id.textDistanceAvg));
		assertEquals("15.0 km/h", text(R.id.textSpeedMax));
		assertEquals("180 bpm", text(R.id.textHeartMax));
		assertEquals("250 W", text(R.id.textPowerMax));
		assertEquals("80 rpm", text(R.id.textCadenceAvg));
		assertEquals("120.0  kcal", text(R.id.textCalorie));
		assertEquals("42%", text(R.id.textHeartZone));
	}

	@Test
	public void statisticsTabMovesMarkerAndPinsAndMarksLaps() {
		click(R.id.imageState);
		assertEquals("01:30", text(R.id.txtLapTime));
		View graph = activity.findViewById(R.id.layoutGraphContent);
		int border = activity.getResources().getDimensionPixelSize(R.dimen.graph_border);
		// just past half the time: the marker shows 1:30, the pins the next sample (at 2:00)
		float x = (graph.getMeasuredWidth() - 2 * border) / 2 + 1;
		long now = SystemClock.uptimeMillis();
		graph.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 50, 0));
		assertEquals("00: 01: 30", text(R.id.textTime));
		assertEquals("160", text(R.id.textHeartPin));
		assertEquals("1.00 km", text(R.id.textGoal));
	}

	@Test
	public void mapAndWeatherTabsShowRouteAndStoredWeather() {
		click(R.id.imageMap);
		GoogleMap map = ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMap();
		assertEquals(R.drawable.map_icon_map_start, map.getMarkers().get(0).getIcon());
		assertEquals(R.drawable.map_icon_map_stop, map.getMarkers().get(1).getIcon());
		// One polyline point per stored location, 7 in all.
		assertEquals(7, map.getPolylines().get(0).getPoints().size());

		click(R.id.imageWeather);
		assertEquals("21\u2103", text(R.id.textWeather));
		assertEquals("sunny\n\nWind : 10 km/h\nHumidity : 65 %\nPressure : 1013", text(R.id.textDescription));
		View icon = ((ViewGroup) activity.findViewById(R.id.layoutContent)).getChildAt(0).findViewById(R.id.imageWeather);
		// The weather icon is looked up inside the tab's first child view, and its background must
		// have been made from the weather_32 resource.
		assertEquals(R.drawable.weather_32, shadowOf(icon.getBackground()).getCreatedFromResId());
	}

	@Test
	public void noteIsSavedOnTabChangeAndOnLeaving() throws Exception {
		click(R.id.imageWrite);
		((EditText) activity.findViewById(R.id.textContent)).setText("Easy run");
		click(R.id.imageReport);
		// Switching tabs alone has written the note to the database.
		assertEquals("Easy run", stored().getDescription());

		click(R.id.imageWrite);
		((EditText) activity.findViewById(R.id.textContent)).setText("Easy run, windy");
		// Leaving by the nav button writes the edited note as well and closes the screen.
		click(R.id.btnNav);
		assertEquals("Easy run, windy", stored().getDescription());
		assertTrue(activity.isFinishing());
	}

	private Training stored() throws Exception {
		// Reads the row back from the database each time, so it returns null once the training is
		// deleted.
		return DatabaseHelper.getInstance(activity).getTrainingDao().queryForId(training.getTrainingPK());
	}

	@Test
	public void deleteAsksThenRemovesFromPhoneAndFromTheCloud() throws Exception {
		CloudServer server = CloudServer.shared();
		SyncTest.account(IMEngine.getInstance().setting.getProfile(), "sum@summary.example");
		IMEngine.getInstance().setting.setCloudService(true);
		// The sync uploads the training, so the account holds one server copy and the row gains
		// the server id that the delete needs.
		SyncManager.getInstance().launchSync(activity);
		Cloud.settle();
		Constants.selectedTraining = stored(); // with its server id, as the history's tap hands it on
		assertEquals(1, server.trainings("sum@summary.example").size());

		click(R.id.btnDelete);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Delete this training from the phone and from your account?",
				shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The phone's row is gone and the screen is closing as soon as the dialog is confirmed;
		// the server copy is checked only after the next Cloud.settle().
		assertNull(stored());
		assertTrue(activity.isFinishing());
		Cloud.settle();
		assertEquals("Done", ShadowToast.getTextOfLatestToast());
		assertTrue(server.trainings("sum@summary.example").isEmpty());
	}

	@Test
	public void shareToTwitterSendsThePicture() throws Exception {
		TwitterServer server = TwitterServer.shared();
		TwitterConnect.twitter = null; // built anew, as after a restart
		// the tokens as the Twitter sign-in leaves them
		activity.getSharedPreferences("twitter", 0).edit().putString("accessToken", "access-1")
				.putString("accessTokenSecret", "access-1-secret").commit();
		// The server is shared across tests, so posts are counted from this starting size.
		int before = server.getPosts().size();
		try {
			click(R.id.sharebutton);
			assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutShare).getVisibility());
			click(R.id.btnTwitter);
			waitFor(() -> "Send a tweet successful".equals(ShadowToast.getTextOfLatestToast()));
			assertTrue(server.getPosts().get(before).mediaSize > 0);
			// One share makes two posts, and the first of them carries the picture.
			assertEquals(before + 2, server.getPosts().size());
			// on the map tab the picture is the map's snapshot, which comes back later
			click(R.id.imageMap);
			click(R.id.btnTwitter);
			// Two more posts arrive only once the map snapshot is ready, so this waits instead of
			// checking at once.
			waitFor(() -> server.getPosts().size() == before + 4);
			assertTrue(server.getPosts().get(before + 2).mediaSize > 0);
		} finally {
			// Cleared even on failure, so later tests build their own client.
			TwitterConnect.twitter = null;
		}
	}

	@Test
	public void shareToFacebookAndByEmail() throws Exception {
		activity.getSharedPreferences("facebook", 0).edit().putBoolean("facebookEnable", true).commit();
		// A session set here makes the share go out at once, without a sign-in.
		FacebookConnect.curSession = new Session();
		click(R.id.sharebutton);
		click(R.id.btnFacebook);
		assertEquals("Picture shared on Facebook.", ShadowToast.getTextOfLatestToast());
		// Cleared before the remaining assertions so a failure can't leave it set for later tests.
		FacebookConnect.curSession = null;
		// The newest recorded Facebook post must be the picture itself.
		assertTrue(Request.getPosts().get(Request.getPosts().size() - 1) instanceof Bitmap);

		click(R.id.imageMap);
		click(R.id.btnEmail);
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("garreRioScreenshot.png", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(activity.getString(R.string.email_sharetext_content), mail.getStringExtra(Intent.EXTRA_TEXT));
		// The stream extra points at the screenshot file, which must hold data.
		File shot = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(shot.length() > 0);
		// a folder under the picture's name: it can't be written, and nothing is sent
		assertTrue(shot.delete() && shot.mkdir());
		click(R.id.btnEmail);
		assertEquals(activity.getString(R.string.email_sharephoto_error), ShadowToast.getTextOfLatestToast());
		// Null means no send intent was started after the failed write.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
