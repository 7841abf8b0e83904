/*
 * Drives WorkoutActivity with Robolectric as the phone: GPS locations through the LocationManager
 * shadow, four BLE sensors through the Bluetooth shadows, and speech through the TextToSpeech
 * shadow. start() sets the activity type and builds the screen, play() starts the clock and waits
 * for the first saved point, and scanSensors() followed by ride() feeds sensor readings. The clock
 * runs on a real-time timer, so waitFor() sleeps and idles until a condition holds, and tearDown()
 * cancels the timers through reflection. The maps measurements and gatts and the counter second
 * are filled by scanSensors() and ride(), so a sensor test must scan before it rides.
 */
package com.garrerio.bluetooth.le;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garrerio.bluetooth.le.common.Constants;

import com.garrerio.bluetooth.le.engine.IMEngine;
import com.garrerio.bluetooth.le.entity.Setting;
import com.garrerio.bluetooth.le.orm.DatabaseHelper;
import com.garrerio.bluetooth.le.orm.entity.ILocation;
import com.garrerio.bluetooth.le.orm.entity.Lap;
import com.garrerio.bluetooth.le.orm.entity.Training;
import com.garrerio.bluetooth.le.share.FacebookConnect;
import com.garrerio.bluetooth.le.share.TwitterConnect;
import com.garrerio.bluetooth.le.soleasoft.SWWeather;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.facebook.Request;
import com.facebook.Session;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.MarkerOptions;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.Callable;

import fr.garrerio.sdk.ble.GattAttributes;
import fr.garrerio.sdk.kernel.GarrerioBT;
import fr.garrerio.sdk.util.Optional;
import server.TwitterServer;
import server.WeatherServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * The workout screen with Robolectric as the phone: GPS fixes through the LocationManager shadow,
 * four sensors through the Bluetooth shadows, speech through the TextToSpeech shadow. The screen's
 * clock is a timer that runs in real time.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkoutTest {
	private GarreRioApplication app;
	private WorkoutActivity activity;
	private ActivityController<WorkoutActivity> workout;

	@Before
	public void setUp() throws Exception {
		// The Bluetooth feature and adapter are set up before HistoryTest.restart, so it runs with
		// Bluetooth available.
		app = (GarreRioApplication) RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
		HistoryTest.restart();
	}

	/** The stand-in sensors' addresses, their measurements and GATTs once connected, and the seconds ridden. */
	static final String STRAP = "00:11:22:33:44:01", METER = "00:11:22:33:44:02", COMBO = "00:11:22:33:44:03",
			FOOTPOD = "00:11:22:33:44:04";
	private final Map<String, BluetoothGattCharacteristic> measurements = new HashMap<String, BluetoothGattCharacteristic>();
	private final Map<String, BluetoothGatt> gatts = new HashMap<String, BluetoothGatt>();
	/**
	 * Seconds ridden so far; ride() raises it by one, and the cumulative sensor counters grow with
	 * it.
	 */
	private int second;

	/** Lets the four sensors advertise, scans from the sensors dialog and lets each connect. */
	private ListView scanSensors() {
		String[][] sensors = { { STRAP, "HR strap", GattAttributes.HEART_RATE_SERVICE, GattAttributes.HEART_RATE_MEASUREMENT },
				{ METER, "Power meter", GattAttributes.CYCLING_POWER_SERVICE, GattAttributes.CYCLING_POWER_MEASUREMENT },
				{ COMBO, "Speed cadence", GattAttributes.SPEED_CADENCE_SERVICE, GattAttributes.SPEED_CADENCE_MEASUREMENT },
				{ FOOTPOD, "Footpod", GattAttributes.RUNNING_SERVICE, GattAttributes.RUNNING_MEASUREMENT } };
		BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		for (String[] sensor : sensors) {
			BluetoothDevice device = adapter.getRemoteDevice(sensor[0]);
			shadowOf(device).setName(sensor[1]);
			UUID service = UUID.fromString(sensor[2]);
			// One advertising data structure: length 3, type 3 (complete list of 16-bit service
			// UUIDs), then the 16-bit UUID held in bits 32 to 47 of the full UUID, low byte first.
			ScanRecord advertised = ScanRecord.parseFromBytes(new byte[] { 3, 3,
					(byte) (service.getMostSignificantBits() >> 32), (byte) (service.getMostSignificantBits() >> 40) });
			shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, advertised, -50, 0));
		}
		activity.findViewById(R.id.btnSensors).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btnScan).performClick();
		// Runs the scan's callbacks, so the app has opened a GATT for each sensor before the
		// services are offered.
		idle();
		for (String[] sensor : sensors) {
			// The first GATT opened for the device, the one from this scan.
			BluetoothGatt gatt = shadowOf(adapter.getRemoteDevice(sensor[0])).getBluetoothGatts().get(0);
			BluetoothGattService service = new BluetoothGattService(UUID.fromString(sensor[2]), BluetoothGattService.SERVICE_TYPE_PRIMARY);
			BluetoothGattCharacteristic measurement = new BluetoothGattCharacteristic(UUID.fromString(sensor[3]),
					BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
			service.addCharacteristic(measurement);
			shadowOf(gatt).addDiscoverableService(service);
			shadowOf(gatt).allowCharacteristicNotification(measurement);
			// Reports the connection, so the app discovers the service and subscribes to its
			// measurement.
			shadowOf(gatt).notifyConnection(sensor[0]);
			measurements.put(sensor[0], measurement);
			gatts.put(sensor[0], gatt);
		}
		idle();
		// The dialog's list, which the sensor test reads for each sensor's last value.
		return (ListView) dialog.findViewById(R.id.sensorlistView);
	}

	/** A reading of one sensor, sent as its notification. */
	private void reading(String sensor, int... bytes) {
		byte[] value = new byte[bytes.length];
		// Each int is narrowed to its low byte, so callers can pass 0 to 255 and shifted values.
		for (int i = 0; i < bytes.length; i++) value[i] = (byte) bytes[i];
		measurements.get(sensor).setValue(value);
		// Delivered straight through the app's GATT callback, as a notification would be.
		shadowOf(gatts.get(sensor)).getGattCallback().onCharacteristicChanged(gatts.get(sensor), measurements.get(sensor));
	}

	/**
	 * One second of riding: 150 bpm, 250 W, 4 wheel revolutions a second (29.9 km/h on the 2074 mm
	 * wheel) and 90 rpm, a runner's 3 m/s at 170 steps a minute.
	 */
	private void ride() {
		int s = ++second;
		// Heart rate with flags 0: a single 8-bit value, 150 bpm.
		reading(STRAP, 0, 150);
		// Two flag bytes, then the instantaneous power as a 16-bit little-endian value: 250 W.
		reading(METER, 0, 0, 250, 0);
		// Flags 3 mean wheel and crank data are present. Each second adds 4 wheel revolutions over
		// 1024/1024 s, so 4 × 2.074 m/s = 8.296 m/s = 29.87 km/h, and 3 crank revolutions over
		// 2048/1024 s, so 1.5 rev/s = 90 rpm. All the counters are cumulative, so a rate needs two
		// readings.
		reading(COMBO, 3, 4 * s, 4 * s >> 8, 0, 0, 1024 * s, 1024 * s >> 8, 3 * s, 3 * s >> 8, 2048 * s, 2048 * s >> 8);
		// Flags 2 mean total distance is present. The speed bytes 0 and 3 read as 0x0300/256 = 3
		// m/s, cadence 170, and the distance is 30 × s tenths of a metre, 3 m per second.
		reading(FOOTPOD, 2, 0, 3, 170, 30 * s, 0, 0, 0);
		idle();
	}

	@After
	public void tearDown() throws Exception {
		FacebookConnect.curSession = null;
		TwitterConnect.twitter = null;
		// The clock and the scan ticker are timers of their own: stop those a test left running.
		for (String ticker : new String[] { "chronoTicker", "scanTicker" }) {
			// Each test runs on a new instance, so activity is null when start() was never called,
			// and then there is no timer to cancel.
			Timer timer = activity == null ? null : (Timer) field(ticker).get(activity);
			if (timer != null) timer.cancel();
		}
	}

	private static Field field(String name) throws Exception {
		Field field = WorkoutActivity.class.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	/** A GPS fix, 10 m accurate, at the speed in m/s. */
	private static Location fix(double latitude, double longitude, float speed) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(10);
		location.setSpeed(speed);
		location.setTime(System.currentTimeMillis());
		// Set together with the wall-clock time, so the location reads as current on both clocks.
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return location;
	}

	private void gps(Location location) {
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString().trim();
	}

	/** Lets the clock run, handling the main thread's work, until the condition holds (at most 20 s). */
	private void waitFor(Callable<Boolean> condition) throws Exception {
		// The condition is checked before each sleep, so one already true returns without waiting;
		// otherwise it is retried every 100 ms until 20 s have passed.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Thread.sleep(100);
			idle();
		}
	}

	private List<ILocation> points() throws Exception {
		return DatabaseHelper.getInstance(app).getLocationDao().queryForAll();
	}

	private Training saved() throws Exception {
		// Tests that call this have recorded exactly one training, so the first row is it.
		return DatabaseHelper.getInstance(app).getTrainingDao().queryForAll().get(0);
	}

	/** Starts the clock, whose first tick saves the training and its first point. */
	private void play() throws Exception {
		activity.findViewById(R.id.btnPlay).performClick();
		// Returns once the first tick has stored its point, the training row being saved with it.
		waitFor(() -> points().size() == 1);
	}

	/** Drags the pause button past the end of its track, which asks to stop or resume. */
	private AlertDialog slidePause() {
		View pause = activity.findViewById(R.id.btnPause);
		pause.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 10, 0));
		// Down at x 0 and up at x 2000, past the end of the track, which brings up the
		// stop-or-resume dialog.
		pause.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 2000, 10, 0));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private WorkoutActivity start(int activityType) {
		IMEngine.getInstance().setting.setActivityType(activityType);
		// The activity type must be set before the screen is built.
		workout = Robolectric.buildActivity(WorkoutActivity.class).setup();
		activity = workout.get();
		return activity;
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void chooseActivity() throws Exception {
		start(1);
		activity.findViewById(R.id.btnActivity).performClick();
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		List<String> names = new ArrayList<String>();
		View walking = null;
		// Each list row holds three slots, and a slot counts only when its parent is visible, so
		// the count is of activities shown.
		for (int row = 0; row < list.getAdapter().getCount(); row++) {
			View cell = list.getAdapter().getView(row, null, list);
			for (int slot : new int[] { R.id.textActivity1, R.id.textActivity2, R.id.textActivity3 }) {
				TextView text = (TextView) cell.findViewById(slot);
				if (((View) text.getParent()).getVisibility() == View.VISIBLE) names.add(text.getText().toString());
				if (text.getText().toString().equals("Walking")) walking = (View) text.getParent();
			}
		}
		assertEquals(17, names.size());
		walking.performClick();
		idle();
		assertEquals("Walking", ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString());
		// The setting is read after HistoryTest.restart, so the value checked is the one that
		// outlasts it.
		HistoryTest.restart();
		assertEquals(14, IMEngine.getInstance().setting.getActivityType());
	}

	/** Opens the goal dialog, moves one slider and leaves with OK or cancel. */
	private void goal(int seek, int progress, int button) {
		activity.findViewById(R.id.textGoal).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((SeekBar) dialog.findViewById(seek)).setProgress(progress);
		dialog.findViewById(button).performClick();
	}

	private void assertGoal(String shown, int type, int objective) throws Exception {
		assertEquals(shown, text(R.id.textGoal));
		HistoryTest.restart();
		assertEquals(type, IMEngine.getInstance().setting.getTrainingType());
		assertEquals(objective, IMEngine.getInstance().setting.getObjective());
	}

	@Test
	public void goalOfEachTypeIsSavedAndCancelClearsIt() throws Exception {
		start(1);
		// 45 minutes is stored as type 2 and 2700 s, i.e. 45 × 60.
		goal(R.id.seekMinute, 45, R.id.btnOk);
		assertGoal("Goal : 45 min", 2, 2700);
		// Cancel clears any goal: type 1, objective 0, shown as "none".
		goal(R.id.seekMinute, 45, R.id.btnCancel);
		assertGoal("Goal : none", 1, 0);
		// Five on the distance slider is stored as type 3 and 5000 m.
		goal(R.id.seekDistance, 5, R.id.btnOk);
		assertGoal("Goal : 5 km", 3, 5000);
		goal(R.id.seekDistance, 5, R.id.btnCancel);
		goal(R.id.seekCalorie, 400, R.id.btnOk);
		assertGoal("Goal : 400 kcal", 4, 400);
	}

	@Test
	public void recordWithGpsSavesTrainingPointsAndLaps() throws Exception {
		gps(fix(48.8566, 2.3522, 0));
		start(1);
		play();
		// 0.009° of latitude is about 0.009 × 111.2 km ≈ 1000 m, and 5 m/s is 18 km/h, which are
		// the distance and speed checked below.
		gps(fix(48.8656, 2.3522, 5));
		waitFor(() -> points().size() == 2);
		idle();
		Training training = saved();
		assertEquals(1000, training.getDistance(), 5);
		assertEquals(18, training.getSpeedMax(), 0.01);
		assertEquals(18, points().get(1).getSpeed(), 0.01);
		assertEquals(48.8656, points().get(1).getLatitude(), 1e-9);
		assertEquals(training.getTrainingPK(), points().get(1).getTrainingPK());
		assertNotEquals("00:00:00", text(R.id.textTime));
		assertEquals("1.00", text(R.id.textDistance));
		assertEquals("18.0", text(R.id.textSpeed));

		// The lap is taken at the latest point, so its latitude is the second location's.
		activity.findViewById(R.id.btnLaps).performClick();
		List<Lap> laps = DatabaseHelper.getInstance(app).getLapDao().queryForAll();
		assertEquals(1, laps.size());
		assertEquals(48.8656, laps.get(0).getLatitude(), 1e-9);
		assertTrue(text(R.id.textLaps).startsWith("Lap 1--00:"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.textLaps).getVisibility());
	}

	@Test
	public void pauseSlideResumesOrStopsAndOpensSummary() throws Exception {
		start(8);
		play();
		AlertDialog dialog = slidePause();
		assertEquals("Stop", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// Negative resumes, and the clock shown must then move on.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		String time = text(R.id.textTime);
		waitFor(() -> !text(R.id.textTime).equals(time));

		// Positive stops the workout, opens the summary for the saved training and speaks the
		// final time.
		slidePause().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent summary = shadowOf(activity).getNextStartedActivity();
		assertEquals(SummaryActivity.class.getName(), summary.getComponent().getClassName());
		assertEquals(saved().getTrainingPK(), Constants.selectedTraining.getTrainingPK());
		assertTrue(Constants.selectedTraining.getTimeInSec() >= 1);
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		assertTrue(shadowOf(tts).getLastSpokenText().contains("Time : "));
	}

	@Test
	public void sensorsAreListedOnceAndReachPanelsAndPoints() throws Exception {
		start(7);
		ListView list = scanSensors();
		// Two rides give the cumulative wheel and crank counters a previous reading to take
		// differences from.
		ride();
		ride();
		assertEquals("150", text(R.id.textHeartRate));
		assertEquals("250", text(R.id.textPower));
		assertEquals("90", text(R.id.textCadence));
		assertEquals("29.9", text(R.id.textSpeed));
		// Keyed by txtSensorname, which holds each sensor's address.
		Map<String, String> listed = new HashMap<String, String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			listed.put(((TextView) row.findViewById(R.id.txtSensorname)).getText().toString(),
					((TextView) row.findViewById(R.id.txtValue)).getText().toString());
		}
		assertEquals(4, listed.size());
		assertEquals("150 bpm", listed.get(STRAP));
		assertEquals("250 W", listed.get(METER));
		// The combined sensor lists speed and cadence together.
		assertEquals("29.9 km/h 90 rpm", listed.get(COMBO));

		play();
		// Readings are sent on every poll, so the second saved point has sensor values in it.
		waitFor(() -> {
			ride();
			return points().size() == 2;
		});
		ILocation point = points().get(1);
		assertEquals(150, point.getHeart(), 0);
		assertEquals(250, point.getPower(), 0);
		assertEquals(90, point.getCadence(), 0.01);
		// 29.87 is the wheel's speed, not the footpod's 3 m/s (10.8 km/h).
		assertEquals(29.87, point.getSpeed(), 0.01);

		// A reading still on its way when the strap goes: the strap leaves the list.
		reading(STRAP, 0, 151);
		GarrerioBT.Factory.newInstance(app).disconnect(new Optional<String>(STRAP));
		idle();
		// The strap is dropped, leaving three rows.
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void voiceCuesAtTheirIntervalAndOutOfZone() throws Exception {
		Setting setting = IMEngine.getInstance().setting;
		// Frequency 1, with the heart zone set to 100 to 140 and the power zone to 300 to 400, so
		// the ridden 150 bpm is over its zone and 250 W is under its zone.
		setting.setAudioCueFreq(1);
		setting.setHrAlarmMin(100);
		setting.setHrAlarmMax(140);
		setting.setPowerAlarmMin(300);
		setting.setPowerAlarmMax(400);
		start(7);
		scanSensors();
		play();
		// Waits until the readings have reached the saved training; up to then no cue or warning
		// is due.
		waitFor(() -> {
			ride();
			return saved().getHeartMax() == 150;
		});
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		assertTrue(shadowOf(tts).getSpokenTextList().isEmpty());

		// A minute on: the cue and both zone warnings are due.
		for (String last : new String[] { "lastVoice", "lastOutHeartZone", "lastOutPowerZone" })
			field(last).set(activity, System.currentTimeMillis() - 61000.0);
		waitFor(() -> {
			ride();
			return shadowOf(tts).getSpokenTextList().size() == 3;
		});
		List<String> spoken = shadowOf(tts).getSpokenTextList();
		assertTrue(spoken.stream().anyMatch(cue -> cue.contains("Heart rate 150 beats per minute. ") && cue.contains("Power 250 W. ")));
		assertTrue(spoken.contains("Heart rate over your zone"));
		assertTrue(spoken.contains("Power under your zone"));
		// 1.5 s later there are still three, so the cue and the warnings aren't spoken again
		// within that time.
		Thread.sleep(1500);
		idle();
		assertEquals(3, shadowOf(tts).getSpokenTextList().size());
	}

	@Test
	public void mapButtonOpensTheLiveRoute() throws Exception {
		gps(fix(48.8566, 2.3522, 0));
		start(1);
		play();
		gps(fix(48.8656, 2.3522, 5));
		waitFor(() -> points().size() == 2);
		activity.findViewById(R.id.btnMap).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class, intent).setup();
		GoogleMap map = ((MapFragment) controller.get().getFragmentManager().findFragmentById(R.id.map)).getMap();
		// Two stored points make a two-point route, with start, stop and current-place markers.
		assertEquals(2, map.getPolylines().get(0).getPoints().size());
		List<MarkerOptions> markers = map.getMarkers();
		assertEquals(R.drawable.map_icon_map_start, markers.get(0).getIcon());
		assertEquals(48.8566, markers.get(0).getPosition().latitude, 1e-9);
		assertEquals(R.drawable.map_icon_map_stop, markers.get(1).getIcon());
		assertEquals(48.8656, markers.get(1).getPosition().latitude, 1e-9);
		assertEquals(R.drawable.map_icon_map_place, markers.get(2).getIcon());
		MapActivity live = controller.get();
		OpenHelperManager.getHelper(app, DatabaseHelper.class); // the database stays open past both screens
		live.findViewById(R.id.btnFinish).performClick();
		live.findViewById(R.id.btnFinish).performClick(); // a second tap before it closes
		controller.destroy();
		LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Once the map screen is destroyed it no longer receives location updates.
		assertFalse(shadowOf(gps).getLocationUpdateListeners().contains(live));

		// The workout screen destroyed mid-training: its clock stops and GPS is let go.
		workout.pause().stop().destroy();
		Thread.sleep(1100);
		Object time = field("chronoTime").get(activity);
		Thread.sleep(1100);
		assertEquals(time, field("chronoTime").get(activity));
		assertTrue(shadowOf(gps).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void withLocationOffTheWorkoutAsksAndTheMapStillOpens() throws Exception {
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
		start(1);
		// With location off, the screen asks at start.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Location not available"));
		Constants.selectedTraining = new Training();
		// The map must open and close with a training that has no points.
		Robolectric.buildActivity(MapActivity.class).setup().destroy();
	}

	@Test
	public void weatherOfTheFirstPointIsStoredInTheTraining() throws Exception {
		// Port 0 lets the system choose a free port; the weather URL is read from the system
		// property set next.
		WeatherServer server = WeatherServer.start(0);
		System.setProperty("garrerio.weather.url", server.url());
		try {
			gps(fix(48.85, 2.35, 0));
			start(1);
			play();
			waitFor(() -> saved().getWeather() != null && !saved().getWeather().isEmpty());
			JSONObject weather = new JSONObject(saved().getWeather());
			assertEquals("Paris", weather.getString("weatherStation"));
			assertEquals(1001, weather.getJSONObject("place").getInt("woeid"));
			assertTrue(weather.getInt("temperature") > -40 && weather.getInt("temperature") < 50);
			assertTrue(weather.getInt("humidity") > 0);
			assertFalse(weather.getString("windDirectionLabel").isEmpty());
		} finally {
			// Cleared even on failure, so other tests use the default weather address.
			System.clearProperty("garrerio.weather.url");
			server.stop();
		}
	}

	@Test
	public void weatherPageWithoutItsTagsIsStoredEmpty() throws Exception {
		HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Answers every path with a page that has none of the weather tags.
		page.createContext("/", exchange -> {
			byte[] body = "<html><body>Service unavailable</body></html>".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		page.start();
		System.setProperty("garrerio.weather.url", "http://127.0.0.1:" + page.getAddress().getPort() + "/");
		try {
			Training training = new Training();
			new SWWeather().getWeather(new JSONObject().put("woeid", 1001), training);
			// getWeather fills the training in the background, so this waits for it.
			waitFor(() -> training.getWeather() != null && !training.getWeather().isEmpty());
			JSONObject weather = new JSONObject(training.getWeather());
			// Fields missing from the page are stored as empty strings.
			assertEquals("", weather.getString("temperature"));
			assertEquals("", weather.getString("windDirectionLabel"));
		} finally {
			System.clearProperty("garrerio.weather.url");
			page.stop(0);
		}
	}

	@Test
	public void startAndStopArePostedToTwitterAndFacebook() throws Exception {
		TwitterServer twitter = TwitterServer.shared();
		int tweets = twitter.getPosts().size();
		app.getSharedPreferences("twitter", 0).edit().putBoolean("twitterEnable", true)
				.putString("accessToken", "access-1").putString("accessTokenSecret", "access-1-secret").commit();
		app.getSharedPreferences("facebook", 0).edit().putBoolean("facebookEnable", true).commit();
		FacebookConnect.curSession = new Session();
		Request.getPosts().clear();
		// The posts are written on a background thread; here it runs once the click has been handled.
		PausedExecutorService background = new PausedExecutorService();
		// AsyncTasks now wait in this executor, so the posts run only when runAll() is called.
		ShadowPausedAsyncTask.overrideExecutor(background);
		start(8);
		play();
		// Runs the start posts, queued by play(), so each service gets one post.
		background.runAll();
		waitFor(() -> twitter.getPosts().size() == tweets + 1 && Request.getPosts().size() == 1);
		assertTrue(twitter.getPosts().get(tweets).text.startsWith("just started a Machine Workout session"));
		assertTrue(((String) Request.getPosts().get(0)).startsWith("just started a Machine Workout session"));

		// Half an hour on the machine.
		field("chronoTime").set(activity, 30 * 60000L);
		slidePause().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		background.runAll();
		waitFor(() -> twitter.getPosts().size() == tweets + 2 && Request.getPosts().size() == 2);
		assertTrue(twitter.getPosts().get(tweets + 1).text.startsWith("just finished a 30 minutes workout"));
		assertTrue(((String) Request.getPosts().get(1)).startsWith("just finished a 30 minutes workout"));
	}

	@Test
	public void menuOpensZonesAndHistory() throws Exception {
		start(1);
		activity.findViewById(R.id.btnNav).performClick();
		View menu = activity.findViewById(R.id.workoutMenuView);
		assertEquals(View.VISIBLE, menu.getVisibility());
		ListView items = (ListView) ((ViewGroup) menu).getChildAt(0);
		// The menu items in the order they are tapped: the power zone, heart zone and history
		// screens.
		Class<?>[] screens = { PowerZoneActivity.class, HeartZoneActivity.class, HistoryActivity.class };
		for (int i = 0; i < screens.length; i++) {
			items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
			assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
