/*
 * Drives the settings screens through Robolectric and checks their effects in three places: the
 * Setting object of the freshly restarted engine, named SharedPreferences files, and the profile
 * row's JSON setting column, which stored reads back. Most tests open a screen with start, press
 * views with click and read the next started intent with next or shadowOf. click idles the main
 * looper, so posted work has finished before each assertion. Bluetooth tests first build a
 * shadowed heart-rate strap with connectStrap and check which switches close its GATT connection.
 * The Twitter test waits on background work with await.
 */
package com.garrerio.bluetooth.le;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.Session;
import com.garrerio.bluetooth.le.engine.IMEngine;
import com.garrerio.bluetooth.le.entity.Setting;
import com.garrerio.bluetooth.le.orm.DatabaseHelper;
import com.garrerio.bluetooth.le.orm.entity.Training;
import com.garrerio.bluetooth.le.share.FacebookConnect;

import fr.garrerio.sdk.ble.GattAttributes;
import fr.garrerio.sdk.kernel.GarrerioBT;
import fr.garrerio.sdk.model.SupportedService;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;

import server.TwitterServer;

/**
 * The settings screens as the user reaches them: the three tabs, audio cues, zones, wallpaper,
 * about, sharing sign-ins, sensor detail and tweet text.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private GarreRioApplication app;
	private Setting setting;

	@Before
	public void setUp() throws Exception {
		app = (GarreRioApplication) RuntimeEnvironment.getApplication();
		CoreTest.restart();
		// The restart runs before setting is read, so this is the new engine's object and changes
		// made through the screens show up in it.
		setting = IMEngine.getInstance().setting;
	}

	private <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
		// setup takes the activity through create, start and resume and makes it visible, so its
		// views can be found and clicked at once.
		return Robolectric.buildActivity(screen, intent).setup();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling runs the handlers the click posted, so callers see their results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String next(Activity a) {
		Intent intent = shadowOf(a).getNextStartedActivity();
		// An explicit intent yields its target class name, an implicit one its action, and no
		// intent yields null. Reading an intent removes it from the shadow's queue, so each call
		// sees the next started activity.
		return intent == null ? null : intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
	}

	private SharedPreferences prefs(String name) {
		return app.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private JSONObject stored() throws Exception {
		// Profile id 1 holds the saved settings as a JSON string; parsing it lets tests check
		// exactly what was written.
		return new JSONObject(DatabaseHelper.getInstance(app).getProfileDao().queryForId(1).getSetting());
	}

	private static int image(Activity a, int id) {
		// This is the resource id the view's drawable was created from, which tells on and off
		// images apart.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Idles the main thread until the condition holds, for work done on background threads. */
	private static void await(Callable<Boolean> done) throws Exception {
		// At most 500 rounds of 20 ms, about ten seconds. Each round sleeps and then idles the
		// main looper so that callbacks posted from background threads run. The final assert fails
		// the test if the condition never held.
		for (int i = 0; i < 500 && !done.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	/** Robolectric's Bluetooth shadows stand in for a connected heart-rate strap. */
	private BluetoothGatt connectStrap() throws Exception {
		// Both the BLE system feature and the enabled adapter are set first, so the SDK's scan can
		// start.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice strap = adapter.getRemoteDevice("00:11:22:33:44:55");
		// The queued scan result makes the SDK open a GATT connection to the strap during its
		// scan, and the first such connection is taken below.
		shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
				new ScanResult(strap, ScanRecord.parseFromBytes(new byte[] { 3, 3, 0x0d, 0x18 }), -50, 0));
		GarrerioBT.Factory.newInstance(app).startScan(Arrays.asList(SupportedService.allService));
		BluetoothGatt gatt = shadowOf(strap).getBluetoothGatts().get(0);
		// The service, its notifying measurement characteristic and its configuration descriptor
		// let the SDK discover the strap and subscribe. notifyConnection then reports the link up,
		// and idling lets the SDK react before the connection is checked.
		BluetoothGattService service = new BluetoothGattService(UUID.fromString(GattAttributes.HEART_RATE_SERVICE), 0);
		BluetoothGattCharacteristic measurement = new BluetoothGattCharacteristic(
				UUID.fromString(GattAttributes.HEART_RATE_MEASUREMENT), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		measurement.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(GattAttributes.CLIENT_CHARACTERISTIC_CONFIG), 0));
		service.addCharacteristic(measurement);
		shadowOf(gatt).addDiscoverableService(service);
		shadowOf(gatt).allowCharacteristicNotification(measurement);
		shadowOf(gatt).notifyConnection(strap.getAddress());
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(GarrerioBT.Factory.newInstance(app).isDisconnected());
		return gatt;
	}

	@Test
	public void hubTabsShowTheirFragmentsAndLeavingSaves() throws Exception {
		ActivityController<SettingActivity> controller = start(SettingActivity.class, null);
		SettingActivity a = controller.get();
		// There is one view from each tab's fragment, and isShown is true only for the tab on
		// display, so each check proves exactly one tab is showing.
		View general = a.findViewById(R.id.seekVolume), bluetooth = a.findViewById(R.id.heartSwitch),
				share = a.findViewById(R.id.twitterSwitch);
		assertTrue(general.isShown() && !bluetooth.isShown() && !share.isShown());
		assertEquals(R.drawable.settings_button_settings_on, image(a, R.id.imageNormal));
		// This click turns the heart-rate alarm off. The result is checked only after the activity
		// is paused, stopped and destroyed, in the JSON that leaving stores.
		click(a, R.id.hrAlarmSwitch);

		click(a, R.id.ImageBluetooth);
		assertTrue(!general.isShown() && bluetooth.isShown() && !share.isShown());
		assertEquals(R.drawable.settings_button_bluetooth_on, image(a, R.id.ImageBluetooth));
		assertEquals(R.drawable.settings_button_settings_off, image(a, R.id.imageNormal));
		click(a, R.id.imageShare);
		assertTrue(!general.isShown() && !bluetooth.isShown() && share.isShown());
		assertEquals(R.drawable.settings_button_social_on, image(a, R.id.imageShare));
		click(a, R.id.imageNormal);
		assertTrue(general.isShown());

		click(a, R.id.btnNav);
		assertTrue(a.isFinishing());
		controller.pause().stop().destroy();
		assertFalse(stored().getBoolean("hrAlarm"));
	}

	@Test
	public void generalSwitchesFieldAndBarsChangeSettings() {
		Activity a = start(SettingActivity.class, null).get();
		click(a, R.id.layoutImperial);
		// The unit choice is written both to the profile and to the bluetoothsetting preferences.
		assertFalse(setting.getProfile().isMetric());
		assertFalse(prefs("bluetoothsetting").getBoolean("isMetric", true));
		click(a, R.id.layoutMetric);
		assertTrue(setting.getProfile().isMetric());

		// All four switches start on, so one click each turns them all off; a second click on the
		// audio cue switch turns it back on.
		for (int id : new int[] { R.id.sensorSpeedSwitch, R.id.audioCueSwitch, R.id.hrAlarmSwitch, R.id.powerAlarmSwitch })
			click(a, id);
		assertFalse(setting.isSpeedFromSensor() || setting.isAudiocue() || setting.isHrAlarm() || setting.isPowerAlarm());
		click(a, R.id.audioCueSwitch);
		assertTrue(setting.isAudiocue());

		((EditText) a.findViewById(R.id.editCircumference)).setText("2100");
		((EditText) a.findViewById(R.id.editCircumference)).setText("99999999999");
		// The text 2100 is accepted, and the longer value, beyond int range, leaves the stored
		// circumference at 2100.
		assertEquals(2100, setting.getWheelCircumference());
		((SeekBar) a.findViewById(R.id.seekFrequency)).setProgress(10);
		((SeekBar) a.findViewById(R.id.seekVolume)).setProgress(40);
		// Progress is taken as is: 10 becomes a 10 minute interval shown as 10 min, and 40 becomes
		// a volume shown as 40 %.
		assertEquals(10, setting.getAudioCueFreq());
		assertEquals(40, setting.getAudioCueVolume());
		assertEquals("10 min", text(a, R.id.frequencyValue));
		assertEquals("40 %", text(a, R.id.volumeValue));
	}

	@Test
	public void generalRowsOpenTheirScreens() {
		Activity a = start(SettingActivity.class, null).get();
		// This is set before the rows are clicked; one of the rows rewrites it to NONE, as the
		// last check shows.
		prefs("installed").edit().putString("INSTALLED", "FINISH").commit();
		int[] rows = { R.id.btnWallpaper, R.id.btnTuto, R.id.btnAudioCue, R.id.btnHRAlarm, R.id.btnPowerAlarm,
				R.id.btnCopyrights, R.id.layoutResetPassword, R.id.btnTips, R.id.btnSpeedSensor };
		Object[] screens = { WallpaperActivity.class, AdActivity.class, AudioCueSettingActivity.class,
				HeartZoneActivity.class, PowerZoneActivity.class, AboutActivity.class, ResetPasswordActivity.class,
				Intent.ACTION_VIEW, Intent.ACTION_VIEW };
		// Rows and expected screens are paired by index. The last two rows open implicit
		// ACTION_VIEW intents, so next returns their action instead of a class name.
		for (int i = 0; i < rows.length; i++) {
			click(a, rows[i]);
			assertEquals(screens[i] instanceof Class ? ((Class<?>) screens[i]).getName() : screens[i], next(a));
		}
		assertEquals("NONE", prefs("installed").getString("INSTALLED", null));
	}

	@Test
	public void cloudLogsOutWhenConnectedAndOpensLoginWhenNot() throws Exception {
		// The setup is a signed-in cloud account with one stored training and an open Facebook
		// session, so the row shows Disconnect.
		setting.setCloudService(true);
		setting.getProfile().setEmail("runner@example.com");
		DatabaseHelper.getInstance(app).getTrainingDao().create(new Training());
		Session session = new Session();
		FacebookConnect.curSession = session;
		Activity a = start(SettingActivity.class, null).get();
		assertEquals("Disconnect", text(a, R.id.acText2));

		// Logging out deletes all trainings, clears the email, turns the cloud service off, and
		// closes and drops the session, while the hub stays open.
		click(a, R.id.connectSwitch);
		assertEquals(0, DatabaseHelper.getInstance(app).getTrainingDao().countOf());
		assertEquals("", setting.getProfile().getEmail());
		assertFalse(setting.isCloudService() || session.isOpened());
		assertNull(FacebookConnect.curSession);
		assertFalse(a.isFinishing());

		// Once logged out, the connect row leads to sign-in and finishes the hub.
		click(a, R.id.btnConnect);
		assertEquals(LoginOrRegisterActivity.class.getName(), next(a));
		assertTrue(a.isFinishing());
	}

	@Test
	public void bluetoothSwitchesAreStoredAndOffDisconnectsTheSensor() throws Exception {
		// The strap offers only the heart-rate service, so the power switch stores false but
		// leaves its connection open.
		BluetoothGatt strap = connectStrap();
		Activity a = start(SettingActivity.class, null).get();
		click(a, R.id.powerSwitch);
		assertFalse(prefs("bluetoothsetting").getBoolean("powerbluetoothstatus", true));
		assertFalse(shadowOf(strap).isClosed());

		// Turning heart off stores false, closes the strap's GATT and leaves the SDK disconnected.
		click(a, R.id.heartSwitch);
		assertFalse(prefs("bluetoothsetting").getBoolean("heartbluetoothstatus", true));
		assertTrue(shadowOf(strap).isClosed());
		assertTrue(GarrerioBT.Factory.newInstance(app).isDisconnected());
		// Switched back on, heart is stored true again; bike off is stored false.
		click(a, R.id.heartSwitch);
		click(a, R.id.bikeSwitch);
		assertTrue(prefs("bluetoothsetting").getBoolean("heartbluetoothstatus", false));
		assertFalse(prefs("bluetoothsetting").getBoolean("bikebluetoothstatus", true));
	}

	@Test
	public void twitterRowSignsInThroughWebViewOnce() throws Exception {
		TwitterServer.shared();
		Activity a = start(SettingActivity.class, null).get();
		click(a, R.id.imageShare);
		// Not yet signed in, so the row starts WebViewActivity, and that intent then builds the
		// screen.
		click(a, R.id.btnTwitter);
		Intent signIn = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), signIn.getComponent().getClassName());

		final Activity web = start(WebViewActivity.class, signIn).get();
		final WebView view = (WebView) web.findViewById(R.id.webview);
		// The sign-in URL is loaded only after work the activity starts, so the test waits until
		// the WebView has one.
		await(() -> shadowOf(view).getLastLoadedUrl() != null);
		// The browser's part: the sign-in page answers with a redirect to the callback.
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(view).getLastLoadedUrl()).openConnection();
		// With redirects off, the Location header stays readable; handing it to onPageStarted
		// stands for the WebView reaching the callback, after which the screen completes sign-in
		// and finishes.
		page.setInstanceFollowRedirects(false);
		shadowOf(view).getWebViewClient().onPageStarted(view, page.getHeaderField("Location"), null);
		await(web::isFinishing);
		// A completed sign-in stores the login flag and an access token.
		assertTrue(prefs("twitter").getBoolean("twitterLogin", false));
		assertTrue(prefs("twitter").getString("accessToken", "").startsWith("access-"));

		// Once signed in, the row starts nothing more.
		click(a, R.id.btnTwitter);
		assertNull(next(a));
		click(a, R.id.twitterSwitch);
		assertTrue(prefs("twitter").getBoolean("twitterEnable", false));
	}

	@Test
	public void facebookRowOpensASessionThroughLogin() {
		// With no session, the row must go to the login screen, with accountType facebook in the
		// intent.
		FacebookConnect.curSession = null;
		Activity a = start(SettingActivity.class, null).get();
		click(a, R.id.imageShare);
		click(a, R.id.btnFacebook);
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals("facebook", login.getStringExtra("accountType"));

		Activity fb = start(FacebookLoginActivity.class, login).get();
		// The login button opens a session, sets the user and finishes the login screen.
		click(fb, R.id.login_button);
		assertTrue(FacebookConnect.curSession.isOpened());
		assertTrue(FacebookConnect.user != null);
		assertTrue(fb.isFinishing());
		// The share switch then stores facebookEnable as true.
		click(a, R.id.facebookSwitch);
		assertTrue(prefs("facebook").getBoolean("facebookEnable", false));
	}

	@Test
	public void audioCueSwitchesShowChangeAndSaveTheSettings() throws Exception {
		// Pace starts off and every other cue starts on, so position 6 is expected off and each
		// click inverts one switch.
		setting.setAudioCuePace(false);
		int[] ids = { R.id.musicSwitch, R.id.currSpeedSwitch, R.id.averSpeedSwitch, R.id.distanceSwitch, R.id.timeSwitch,
				R.id.caloriesSwitch, R.id.paceSwitch, R.id.heartRateSwitch, R.id.averHRSwitch, R.id.powerSwitch,
				R.id.averPowerSwitch, R.id.cadenceSwitch, R.id.goalSwitch };
		String[] keys = { "MusicPause", "Speed", "SpeedAvg", "Distance", "Time", "Calories", "Pace", "HeartRate",
				"HeartRateAvg", "Power", "PowerAvg", "Cadence", "GoalProgression" };
		ActivityController<AudioCueSettingActivity> controller = start(AudioCueSettingActivity.class, null);
		Activity a = controller.get();
		for (int i = 0; i < ids.length; i++) {
			// The key is the assertion message, naming the switch that failed.
			assertEquals(keys[i], i == 6 ? R.drawable.settings_switch_off : R.drawable.settings_switch_on, image(a, ids[i]));
			click(a, ids[i]);
		}
		// Back and teardown store the switches. Each was inverted, so only Pace is stored as true
		// under its audioCue-prefixed key.
		click(a, R.id.btnBack);
		controller.pause().stop().destroy();
		JSONObject stored = stored();
		for (int i = 0; i < ids.length; i++)
			assertEquals(keys[i], i == 6, stored.getBoolean("audioCue" + keys[i]));
	}

	/** Drags the wheel up (positive) or down by that many pixels. */
	private static void drag(Activity a, int layout, float up) {
		ViewGroup parent = (ViewGroup) a.findViewById(layout);
		// The wheel is the layout's last child.
		View wheel = parent.getChildAt(parent.getChildCount() - 1);
		long t = SystemClock.uptimeMillis();
		// The drag is a press at height 1000 and then a move to 1000 minus the distance; 100000
		// pixels either way drives a wheel to its end.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 1000, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 1000 - up, 0));
	}

	@Test
	public void heartZoneWheelsFollowAgeAndSexAndLeavingSaves() throws Exception {
		Activity a = start(HeartZoneActivity.class, null).get();
		drag(a, R.id.layoutFtp, -100000);
		// The FTP wheel at its lowest gives a zone floor of 56 bpm.
		assertEquals("56 bpm", text(a, R.id.textHeartRateZoneMin));
		drag(a, R.id.layoutFtp, 100000);
		// With both wheels at their highest, the maximum of 185 is stored as hrMax with zone 5,
		// and alarm bounds of 166 to 185 match the shown zone.
		drag(a, R.id.layoutTarget, 100000);
		assertEquals("166 bpm", text(a, R.id.textHeartRateZoneMin));
		assertEquals("185 bpm", text(a, R.id.textHeartRateZoneMax));
		click(a, R.id.btnNav);
		JSONObject stored = stored();
		assertEquals(185, stored.getInt("hrMax"));
		assertEquals(5, stored.getInt("hrZone"));
		assertEquals(166, stored.getInt("hrAlarmMin"));
		assertEquals(185, stored.getInt("hrAlarmMax"));

		setting.getProfile().setMan(false);
		a = start(HeartZoneActivity.class, null).get();
		// The same push with the profile set to woman gives a zone top of 192 bpm instead of 185.
		drag(a, R.id.layoutFtp, 100000);
		assertEquals("192 bpm", text(a, R.id.textHeartRateZoneMax));
	}

	@Test
	public void powerZoneWheelsRunFrom100To3000WattAndLeavingSaves() throws Exception {
		Activity a = start(PowerZoneActivity.class, null).get();
		drag(a, R.id.layoutFtp, -100000);
		// The lowest FTP gives a zone top of 90 watt; the highest, stored as 3000, gives a zone
		// floor of 2250 watt.
		assertEquals("90 watt", text(a, R.id.textPowerZoneMax));
		drag(a, R.id.layoutFtp, 100000);
		assertEquals("2250 watt", text(a, R.id.textPowerZoneMin));
		drag(a, R.id.layoutTarget, 100000);
		// The highest target selects zone 5, from 3150 to 4000 watt, and 4000 is stored as the
		// power alarm maximum.
		assertEquals("3150 watt", text(a, R.id.textPowerZoneMin));
		assertEquals("4000 watt", text(a, R.id.textPowerZoneMax));
		click(a, R.id.btnNav);
		JSONObject stored = stored();
		assertEquals(3000, stored.getInt("powerMax"));
		assertEquals(5, stored.getInt("powerZone"));
		assertEquals(4000, stored.getInt("powerAlarmMax"));
	}

	@Test
	public void wallpaperDefaultsAndGalleryPickAreStoredAndWorkoutShowsIt() {
		Activity a = start(WallpaperActivity.class, null).get();
		// A default picture stores its name and opens WorkoutActivity, whose main layout then
		// shows the matching wallpaper1 drawable.
		click(a, R.id.image1);
		assertEquals("default1", prefs("wallpapersetting").getString("path", null));
		Intent workout = shadowOf(a).getNextStartedActivity();
		assertEquals(WorkoutActivity.class.getName(), workout.getComponent().getClassName());
		View shown = start(WorkoutActivity.class, workout).get().findViewById(R.id.mainlayout);
		assertEquals(R.drawable.wallpaper1, shadowOf(shown.getBackground()).getCreatedFromResId());
		click(a, R.id.image0);
		assertEquals("default0", prefs("wallpapersetting").getString("path", null));
		// This drains the workout intent from the second pick, so the next started intent is the
		// gallery's.
		next(a);

		click(a, R.id.gallery);
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A picked file's path is stored, and a cancelled pick leaves the stored path unchanged.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/DCIM/bike.jpg")));
		assertEquals("/sdcard/DCIM/bike.jpg", prefs("wallpapersetting").getString("path", null));
		shadowOf(a).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertEquals("/sdcard/DCIM/bike.jpg", prefs("wallpapersetting").getString("path", null));
		// A provider whose answer has no DATA column: the URI's own path is kept.
		RoboCursor noData = new RoboCursor();
		noData.setColumnNames(Arrays.asList("_display_name"));
		Uri picked = Uri.parse("content://media.example/images/7");
		// The stubbed cursor is what the content resolver returns when the screen queries this
		// URI.
		shadowOf(app.getContentResolver()).setCursor(picked, noData);
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals("/images/7", prefs("wallpapersetting").getString("path", null));
	}

	@Test
	public void aboutShowsItsText() {
		Activity a = start(SettingActivity.class, null).get();
		click(a, R.id.btnCopyrights);
		// The intent the hub started builds the about screen, and back finishes it.
		Activity about = start(AboutActivity.class, shadowOf(a).getNextStartedActivity()).get();
		assertEquals(app.getString(R.string.aboutDescription), text(about, R.id.about_content));
		click(about, R.id.backbtn);
		assertTrue(about.isFinishing());
	}

	@Test
	public void sensorDetailShowsTheSensorAndDisconnects() throws Exception {
		BluetoothGatt strap = connectStrap();
		BluetoothGattCharacteristic measurement = strap.getService(UUID.fromString(GattAttributes.HEART_RATE_SERVICE))
				.getCharacteristic(UUID.fromString(GattAttributes.HEART_RATE_MEASUREMENT));
		// A measurement passed through the GATT callback marks the strap as sending, which the
		// detail screen shows as Receiving Data.
		measurement.setValue(new byte[] { 0, (byte) 150 });
		shadowOf(strap).getGattCallback().onCharacteristicChanged(strap, measurement);
		shadowOf(Looper.getMainLooper()).idle();
		// Index 1 selects the heart-rate strap, with the name HRM and the strap icon; index 0
		// below shows the power icon.
		Intent intent = new Intent(app, SettingBluetoothPowerActivity.class).putExtra("deviceIndex", 1);
		Activity a = start(SettingBluetoothPowerActivity.class, intent).get();
		assertEquals("HRM", text(a, R.id.deviceName));
		assertEquals("00:11:22:33:44:55", text(a, R.id.deviceNumber));
		assertEquals("Receiving Data", text(a, R.id.deviceStatus));
		assertEquals(R.drawable.settings_icon_hr_strap, image(a, R.id.icon));
		// Disconnect closes the strap's GATT, and reopening the screen then hides the button.
		click(a, R.id.btnDisconnect);
		assertTrue(shadowOf(strap).isClosed());

		a = start(SettingBluetoothPowerActivity.class, intent).get();
		assertEquals(View.GONE, a.findViewById(R.id.btnDisconnect).getVisibility());
		a = start(SettingBluetoothPowerActivity.class, intent.putExtra("deviceIndex", 0)).get();
		assertEquals(R.drawable.settings_icon_power_strap, image(a, R.id.icon));
	}

	@Test
	public void tweetTextIsStored() {
		Activity a = start(ShareActivity.class, new Intent(app, ShareActivity.class)).get();
		// The screen opens with the default tweet text, and the share button stores what was typed
		// under twitterText.
		assertEquals(app.getString(R.string.twitter_default_start_content), text(a, R.id.textContent));
		((EditText) a.findViewById(R.id.textContent)).setText("Ride done");
		click(a, R.id.btnshare);
		assertEquals("Ride done", prefs("twitter").getString("twitterText", null));
	}
}
