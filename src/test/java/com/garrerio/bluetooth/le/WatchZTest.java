/*
 * Plays the watch against WatchZActivity over Robolectric's Bluetooth shadows. connect() makes the
 * watch discoverable, taps the download button and offers the service. reply() then pushes frames
 * through the app's GATT callback and returns the command the app wrote next, and
 * toTrainingRequest() chains these steps up to the request for one training's details. The fields
 * gatt and output are set by connect() and offerService() and read by reply(), so a connection
 * must come first. Other tests cover a declined download, no watch or Bluetooth off, notification
 * access, forwarding notifications to the saved watch, and the menu.
 */
package com.garrerio.bluetooth.le;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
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
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.garrerio.bluetooth.le.cloud.Cloud;
import com.garrerio.bluetooth.le.cloud.SyncTest;
import com.garrerio.bluetooth.le.engine.IMEngine;
import com.garrerio.bluetooth.le.orm.DatabaseHelper;
import com.garrerio.bluetooth.le.orm.entity.Lap;
import com.garrerio.bluetooth.le.orm.entity.Training;
import com.garrerio.bluetooth.le.watchz.notifications.WatchZNotificationListener;

import fr.garrerio.sdk.ble.GattAttributes;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.CloudServer;

/**
 * Robolectric's Bluetooth shadows stand in for the watch: the test answers each command the app
 * writes with the frames the watch would send, built as watchz/WatchZPacket and its kinds read them.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchZTest {
	/**
	 * The watch's address, used for the remote device, the connection and the address the activity
	 * saves.
	 */
	static final String WATCH = "AA:BB:CC:DD:EE:01";
	/**
	 * Used both in the advertising record the scan finds and in the service the GATT offers.
	 */
	static final UUID SERVICE = UUID.fromString(GattAttributes.WATCHZ_SERVICE);
	// a summary advertising two trainings: 15/12/2026 08:30:00 and 16/12/2026 07:05:10, 12 min each
	static final byte[][] SUMMARY = { b(0x00, 0x84), b(0x01, 0x00, 0x30, 0x08, 0x15, 0x12, 0x26, 0x00, 0x12, 0x00),
			b(0x82, 0x10, 0x05, 0x07, 0x16, 0x12, 0x26, 0x00, 0x12, 0x00) };
	// the second training: header, calories, two laps of 6 min and 1000 m (the first ends at 48.85 N
	// 2.35 E, 2^25 units a half turn), three samples then the end mark
	static final byte[][] TRAINING = { b(0x00, 0x85), b(0x01, 0x10, 0x05, 0x07, 0x16, 0x12, 0x26, 0x05, 0x07, 2, 3, 0, 140, 170),
			b(0x02, 0, 0, 0, 50, 0), b(0x03, 0x00, 0x06, 0x00, 135, 80, 100, 0, 0, 0x7C, 0xF3, 0x8A, 0, 0x38, 0xAF, 0x06, 0),
			b(0x04, 0x00, 0x06, 0x00, 145, 85, 100, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0),
			b(0x85, 130, 80, 0x2C, 0x01, 140, 85, 0x2C, 0x01, 150, 90, 0x2C, 0x01, 0, 0, 0, 0xF0) };

	Application app = RuntimeEnvironment.getApplication();
	BluetoothAdapter adapter;
	WatchZActivity activity;
	BluetoothGatt gatt;
	/**
	 * The notifying characteristic the watch answers on; reply() sets its value for each frame.
	 */
	BluetoothGattCharacteristic output;

	@Before
	public void setUp() throws Exception {
		CoreTest.restart();
		// BLE support and an enabled adapter must exist before the activity is built just below.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);
		activity = Robolectric.buildActivity(WatchZActivity.class).setup().get();
	}

	/**
	 * Each int is narrowed to its low 8 bits, so values 0x80 to 0xFF can be written as unsigned:
	 * 140 is stored as byte -116 and read back as 140 by the app's unsigned reads.
	 */
	static byte[] b(int... values) {
		byte[] bytes = new byte[values.length];
		for (int i = 0; i < values.length; i++)
			bytes[i] = (byte) values[i];
		return bytes;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The watch offering its service: commands on the input characteristic, answers on the output one. */
	BluetoothGatt offerService(BluetoothDevice watch, String characteristic) {
		// The GATT the app opened most recently for the device, since a new connection adds one to
		// the list.
		BluetoothGatt gatt = shadowOf(watch).getBluetoothGatts().get(shadowOf(watch).getBluetoothGatts().size() - 1);
		BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		output = new BluetoothGattCharacteristic(UUID.fromString(GattAttributes.WATCHZ_OUTPUT_CHARACTERISTIC),
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		// The client configuration descriptor is what the app writes to turn notifications on.
		output.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(GattAttributes.CLIENT_CHARACTERISTIC_CONFIG),
				BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(output);
		// The characteristic the app writes its commands to: the input one when downloading, the
		// notification one when forwarding.
		service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(characteristic),
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		shadowOf(gatt).addDiscoverableService(service);
		shadowOf(gatt).allowCharacteristicNotification(output);
		// Reports the connection to the app's callback, which starts service discovery and the
		// exchange.
		shadowOf(gatt).notifyConnection(WATCH);
		return gatt;
	}

	/** Taps get data: the watch advertising its service is found and connects; returns the first command. */
	byte[] connect() {
		BluetoothDevice watch = adapter.getRemoteDevice(WATCH);
		// One advertising data structure: length 17 (one type byte plus 16 UUID bytes), type 7
		// (complete list of 128-bit service UUIDs), then the UUID little-endian, least significant
		// half first.
		ByteBuffer record = ByteBuffer.allocate(18).order(ByteOrder.LITTLE_ENDIAN).put((byte) 17).put((byte) 7)
				.putLong(SERVICE.getLeastSignificantBits()).putLong(SERVICE.getMostSignificantBits());
		shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
				new ScanResult(watch, ScanRecord.parseFromBytes(record.array()), -50, 0));
		activity.findViewById(R.id.btnGetdata).performClick();
		// Offered only after the tap, because the tap is what opens the GATT.
		gatt = offerService(watch, GattAttributes.WATCHZ_INPUT_CHARACTERISTIC);
		idle();
		// Advances the main looper's clock by 4 s so work the app has delayed within that time
		// runs before the first write is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		return shadowOf(gatt).getLatestWrittenBytes();
	}

	/** The watch sends the frames; returns the command the app writes then. */
	byte[] reply(byte[]... frames) {
		for (byte[] frame : frames) {
			output.setValue(frame);
			// Each frame is delivered as a notification, in the given order, before any idling.
			shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, output);
		}
		// One idle after all frames lets the app act on the full set, then the last write is read.
		idle();
		return shadowOf(gatt).getLatestWrittenBytes();
	}

	/** Connects, takes time and user, and answers the summary request; returns the detail request. */
	byte[] toTrainingRequest() {
		byte[] time = connect();
		// The first command is 10 bytes long; only its first two bytes are checked, and the reply
		// echoes them.
		assertEquals(10, time.length);
		assertArrayEquals(b(0x80, 0x80), new byte[] { time[0], time[1] });
		byte[] user = reply(b(0x80, 0x80));
		// Only the first four bytes of the user command are checked.
		assertArrayEquals(b(0x80, 0x82, 1, 35), new byte[] { user[0], user[1], user[2], user[3] });
		assertArrayEquals(b(0x80, 0x84, 0x00), reply(b(0x80, 0x82)));
		// The answer to the summary is the request for one training's details.
		return reply(SUMMARY);
	}

	@Test
	public void downloadsNewTrainingsThenErasesWatchAndSyncs() throws Exception {
		CloudServer server = CloudServer.shared();
		SyncTest.account(IMEngine.getInstance().setting.getProfile(), "zoe@watchz.example");
		IMEngine.getInstance().setting.setCloudService(true);
		Training stored = new Training();
		// Calendar months count from zero, so 11 is December; this matches the first summary
		// entry, so that training is already on the phone.
		stored.setStartDateTime(new GregorianCalendar(2026, 11, 15, 8, 30, 0).getTimeInMillis());
		DatabaseHelper.getInstance(app).getTrainingDao().create(stored);

		// The last byte differs with what is stored: 0x01 here, where the first listed training is
		// already saved, against 0x00 with an empty database.
		assertArrayEquals(b(0x80, 0x85, 0x01), toTrainingRequest());
		assertEquals(WATCH, WatchZActivity.getSavedAddress(app));
		reply(TRAINING);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog is numbered by the training's place in the summary: the second of two.
		assertEquals("New training 2/2", shadowOf(dialog).getTitle().toString());
		String message = ((TextView) dialog.findViewById(R.id.watchzDownloadMessage)).getText().toString();
		assertTrue(message, message.endsWith(" - 00:12:00"));
		Spinner spinner = (Spinner) dialog.findViewById(R.id.activitySpinner);
		// Picks the entry by its label, so the test holds whatever the spinner's order is.
		for (int i = 0; i < spinner.getCount(); i++)
			if (spinner.getItemAtPosition(i).toString().equals("Cardio Training"))
				spinner.setSelection(i);
		dialog.findViewById(R.id.okDownload).performClick();

		List<Training> saved = DatabaseHelper.getInstance(app).getTrainingDao().queryBuilder().where()
				.eq("startDateTime", new GregorianCalendar(2026, 11, 16, 7, 5, 10).getTimeInMillis()).query();
		// The spinner choice "Cardio Training" is stored as activity type 4.
		assertEquals(4, saved.get(0).getActivityType());
		// Two laps of 1000 m each, per the frames above.
		assertEquals(2000, saved.get(0).getDistance(), 0);
		assertEquals(3, saved.get(0).getLocations(app).size());
		List<Lap> laps = DatabaseHelper.getInstance(app).getLapDao().queryForEq("trainingPK", saved.get(0).getTrainingPK());
		assertEquals(2, laps.size());
		// queryForEq sets no order, so the earlier lap is chosen by time.
		Lap first = laps.get(0).getTime() < laps.get(1).getTime() ? laps.get(0) : laps.get(1);
		assertEquals(48.85, first.getLatitude(), 1e-5);
		assertEquals(2.35, first.getLongitude(), 1e-5);
		// After saving, the app sends the summary request again, the same bytes as before.
		assertArrayEquals(b(0x80, 0x84, 0x00), shadowOf(gatt).getLatestWrittenBytes());

		// Both listed trainings are now on the phone, so no detail request follows and a different
		// command is written.
		assertArrayEquals(b(0x80, 0x90), reply(SUMMARY));
		assertEquals("Last sync: " + new SimpleDateFormat("dd/MM/yyyy").format(new Date()),
				((TextView) activity.findViewById(R.id.txtdownloadDate)).getText().toString());
		Cloud.settle();
		// The server id the sync gave the new training, used as the key on the server.
		int id = DatabaseHelper.getInstance(app).getTrainingDao().queryForId(saved.get(0).getTrainingPK()).getTrainingID();
		assertTrue(server.trainings("zoe@watchz.example").containsKey(id));
		// Echoing that command ends the session and the GATT is closed.
		reply(b(0x80, 0x90));
		assertTrue(shadowOf(gatt).isClosed());
	}

	@Test
	public void summaryFrameThatFailsToDecodeIsSkipped() throws Exception {
		connect();
		reply(b(0x80, 0x80));
		reply(b(0x80, 0x82));
		// a first frame with a seconds digit that is no BCD, then the two trainings
		assertArrayEquals(b(0x80, 0x85, 0x01), reply(b(0x00, 0x84), b(0x01, 0x5A, 0x30, 0x08, 0x14, 0x12, 0x26, 0x00, 0x12, 0x00),
				b(0x02, 0x00, 0x30, 0x08, 0x15, 0x12, 0x26, 0x00, 0x12, 0x00), b(0x83, 0x10, 0x05, 0x07, 0x16, 0x12, 0x26, 0x00, 0x12, 0x00)));
	}

	@Test
	public void dontDownloadStopsAndDisconnects() throws Exception {
		// With an empty database the request's last byte is 0x00.
		assertArrayEquals(b(0x80, 0x85, 0x00), toTrainingRequest());
		reply(TRAINING);
		ShadowDialog.getLatestDialog().findViewById(R.id.dontDownload).performClick();
		// Declining closes the connection and stores nothing.
		assertTrue(shadowOf(gatt).isClosed());
		assertTrue(DatabaseHelper.getInstance(app).getTrainingDao().queryForAll().isEmpty());
	}

	@Test
	public void noWatchFoundOrBluetoothOffIsShown() {
		activity.findViewById(R.id.btnGetdata).performClick();
		// No scan result was added, so 20 s pass with no watch found and the alert appears.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertEquals(activity.getString(R.string.watchZnotFound),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		shadowOf(adapter).setEnabled(false);
		activity.findViewById(R.id.btnGetdata).performClick();
		// With Bluetooth off, the tap shows a toast instead of scanning.
		assertEquals(activity.getString(R.string.ble_deactivated), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void notificationAccessOpensListenerSettings() {
		// Shown at launch by the activity from setUp, because no listener of this app is enabled
		// yet.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.notifAccessMessage), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
				shadowOf(activity).getNextStartedActivity().getAction());

		// The setting lists enabled listeners as package name, a slash and the class name.
		Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
				app.getPackageName() + "/" + WatchZNotificationListener.class.getName());
		// Clears the earlier dialog, so a null below means the new activity showed none.
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(WatchZActivity.class).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** The user switches SMS on; an SMS and a call notification follow, then another SMS at once. */
	@Test
	public void forwardsChosenNotificationsToSavedWatch() {
		activity.findViewById(R.id.btnNotifyParameter).performClick();
		// The test's comment above names item 1 as the SMS switch.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// The listener sends to the address saved here, not to one found by scanning.
		app.getSharedPreferences(WatchZActivity.PREF_NAME, 0).edit().putString(WatchZActivity.ADDRESS, WATCH).commit();
		WatchZNotificationListener listener = Robolectric.setupService(WatchZNotificationListener.class);
		BluetoothDevice watch = adapter.getRemoteDevice(WATCH);

		Notification sms = new Notification();
		sms.number = 3;
		for (String pkg : new String[] { "com.android.dialer", "com.android.mms", "com.android.mms" })
			listener.onNotificationPosted(new StatusBarNotification(pkg, pkg, 1, null, 0, 0, sms, Process.myUserHandle(), null, 0));
		// The burst opens a single GATT, not one for each notification.
		assertEquals(1, shadowOf(watch).getBluetoothGatts().size());
		gatt = offerService(watch, GattAttributes.WATCHZ_NOTIFICATION_CHARACTERISTIC);
		// The last write ends with 3, the notification's number field.
		assertArrayEquals(b(0x09, 3), shadowOf(gatt).getLatestWrittenBytes());
	}

	@Test
	public void menuOpensAndHomeReturns() {
		activity.findViewById(R.id.btnNav).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ribbonMenuView1).getVisibility());
		activity.findViewById(R.id.btnHome).performClick();
		assertEquals(com.garrerio.bluetooth.le.home.HomeActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
