/*
 * Tests GarrerioBT against Robolectric Bluetooth shadows that play a heart-rate strap. The test
 * object registers itself as every listener, so connects, disconnects and exceptions land in
 * mEvents in arrival order, and readings land in mData. Each test runs connectStrap (scan, GATT
 * connection, service discovery, main-looper idle) before it drives requests, notifications,
 * failures or disconnection. Because callbacks are posted to the main looper, a test must idle
 * that looper before it checks what reached the listeners. The last test drives QuickBT's one-shot
 * write the same way.
 */
package fr.garrerio.sdk.kernel;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import fr.garrerio.sdk.ble.GattAttributes;
import fr.garrerio.sdk.model.CardioSensorData;
import fr.garrerio.sdk.model.SensorData;
import fr.garrerio.sdk.model.SupportedService;
import fr.garrerio.sdk.model.request.SensorRequest;
import fr.garrerio.sdk.util.Optional;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric's Bluetooth shadows stand in for a heart-rate strap.
 */
@RunWith(RobolectricTestRunner.class)
public class GarrerioBTTest implements OnConnectListener, OnDisconnectListener, OnDataReceivedListener, OnExceptionListener {

    static final String STRAP = "00:11:22:33:44:55";
    static final UUID HEART_RATE = UUID.fromString(GattAttributes.HEART_RATE_SERVICE);
    /**
     * The writable characteristic that the request helper targets and that connectStrap and the
     * QuickBT test add to the heart-rate service.
     */
    static final UUID CONTROL_POINT = UUID.fromString("00002a39-0000-1000-8000-00805f9b34fb");

    Application mApp = RuntimeEnvironment.getApplication();
    BluetoothAdapter mAdapter;
    GarrerioBT mBT;
    /**
     * Connect and disconnect events with their addresses, plus the simple class name of each
     * exception, in the order the listeners received them.
     */
    List<String> mEvents = new ArrayList<String>();
    List<SensorData> mData = new ArrayList<SensorData>();

    @Before
    public void setUp() {

        // The feature flag and the enabled adapter are set before GarrerioBT is built, so it
        // starts on a device with LE support and Bluetooth turned on.
        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        mAdapter = ((BluetoothManager) mApp.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(mAdapter).setEnabled(true);
        mBT = GarrerioBT.Factory.newInstance(mApp);
        mBT.connectCallback(this);
        mBT.disconnectCallback(this);
        mBT.exceptionCallback(this);
        mBT.addCallback(this);
    }

    /**
     * Scans, finds the strap by its advertised service and lets it connect.
     */
    BluetoothGatt connectStrap() throws Exception {

        BluetoothDevice strap = mAdapter.getRemoteDevice(STRAP);
        ScanRecord advertised = ScanRecord.parseFromBytes(new byte[]{3, 3, 0x0d, 0x18});
        // The scanner shadow hands back this result once a scan starts, with an RSSI of -50 and a
        // timestamp of 0.
        shadowOf(mAdapter.getBluetoothLeScanner()).addScanResult(new ScanResult(strap, advertised, -50, 0));
        mBT.startScan(Arrays.asList(SupportedService.allService));
        // The scan is expected to have opened exactly this GATT to the strap; get(0) fails if it
        // opened none.
        BluetoothGatt gatt = shadowOf(strap).getBluetoothGatts().get(0);

        BluetoothGattService service = new BluetoothGattService(HEART_RATE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic measurement = new BluetoothGattCharacteristic(
                UUID.fromString(GattAttributes.HEART_RATE_MEASUREMENT), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        // The client configuration descriptor is what GarrerioBT writes to switch on
        // notifications, which the first test checks.
        measurement.addDescriptor(new BluetoothGattDescriptor(
                UUID.fromString(GattAttributes.CLIENT_CHARACTERISTIC_CONFIG), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(measurement);
        service.addCharacteristic(new BluetoothGattCharacteristic(CONTROL_POINT,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(measurement);
        shadowOf(gatt).notifyConnection(STRAP);
        // Connection and discovery callbacks are posted to the main looper, so they have not run
        // until it is idled here.
        shadowOf(Looper.getMainLooper()).idle();
        return gatt;
    }

    @Test
    public void strapReadingsReachListenersOnMainThread() throws Exception {

        BluetoothGatt gatt = connectStrap();
        assertEquals(Arrays.asList("connect " + STRAP), mEvents);
        // The last bytes written on connect are the enable-notification value, so notifications
        // were switched on for the measurement characteristic.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());
        assertEquals(STRAP, mBT.getAddressByServiceType(SupportedService.heartRate).get());
        assertTrue(mBT.getAddressByServiceType(SupportedService.power).isEmpty());
        mBT.startScan(Arrays.asList(SupportedService.allService));
        // A second scan while the strap is connected must not open another GATT to the same
        // device.
        assertEquals(1, shadowOf(gatt.getDevice()).getBluetoothGatts().size());

        BluetoothGattCharacteristic measurement = gatt.getService(HEART_RATE)
                .getCharacteristic(UUID.fromString(GattAttributes.HEART_RATE_MEASUREMENT));
        measurement.setValue(new byte[]{0x00, 72});
        // The notification arrives on a worker thread, as binder callbacks do on a device.
        Thread binder = new Thread(() -> shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, measurement));
        binder.start();
        binder.join();
        // Nothing arrives yet: the reading is posted to the main looper, and onDataReceived
        // asserts it runs there.
        assertTrue(mData.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        // With a zero first byte the second byte is the heart rate, so {0x00, 72} gives 72.
        assertEquals(72, ((CardioSensorData) mData.get(0)).getHeartrate());
        assertEquals(STRAP, mData.get(0).getAddress());
    }

    @Test
    public void requestsAreWrittenOneAfterAnother() throws Exception {

        BluetoothGatt gatt = connectStrap();
        mBT.sendRequest(request(0x01));
        mBT.sendRequest(request(0x02));
        // Only the first request is written at once; the second waits in a queue until the main
        // looper runs again.
        assertArrayEquals(new byte[]{0x01}, shadowOf(gatt).getLatestWrittenBytes());
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new byte[]{0x02}, shadowOf(gatt).getLatestWrittenBytes());
    }

    @Test
    public void disconnectReportsEachPeripheral() throws Exception {

        BluetoothGatt gatt = connectStrap();
        // An empty Optional names no address, and all connected peripherals are disconnected.
        mBT.disconnect(new Optional<String>());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("connect " + STRAP, "disconnect " + STRAP), mEvents);
        assertTrue(mBT.isDisconnected());
        assertTrue(shadowOf(gatt).isClosed());
        // Disconnecting also stops every scan the scanner still has running.
        assertTrue(shadowOf(mAdapter.getBluetoothLeScanner()).getActiveScans().isEmpty());
    }

    @Test
    public void gattFailureIsUnstable() throws Exception {

        BluetoothDevice strap = connectStrap().getDevice();
        // A disconnect carrying the non-success status 133 must raise BLEUnstableException before
        // the disconnect event.
        shadowOf(strap).simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("connect " + STRAP, "BLEUnstableException", "disconnect " + STRAP), mEvents);
    }

    @Test(expected = BluetoothDisabledException.class)
    public void scanWithBluetoothOffThrows() throws Exception {

        shadowOf(mAdapter).setEnabled(false);
        mBT.startScan(Arrays.asList(SupportedService.heartRate));
    }

    @Test
    public void quickSendWritesThenDisconnects() throws Exception {

        // A send with an empty address must return without throwing; the test then gets its GATT
        // from the strap's own address.
        QuickBT.Factory.newInstance("", mApp).send(request(0x03));
        BluetoothDevice strap = mAdapter.getRemoteDevice(STRAP);
        QuickBT.Factory.newInstance(STRAP, mApp).send(request(0x03));
        BluetoothGatt gatt = shadowOf(strap).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(HEART_RATE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(CONTROL_POINT,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).notifyConnection(STRAP);
        // No looper idle is needed: the write and the close both happen inside the shadow's
        // connection and discovery callbacks.
        assertArrayEquals(new byte[]{0x03}, shadowOf(gatt).getLatestWrittenBytes());
        assertTrue(shadowOf(gatt).isClosed());
    }

    /**
     * Builds a one-byte request for the control point of the heart-rate service.
     */
    static SensorRequest request(final int value) {

        return new SensorRequest() {
            public UUID getServiceUUID() {
                return HEART_RATE;
            }

            public UUID getCharacteristicUUID() {
                return CONTROL_POINT;
            }

            public byte[] getRawData() {
                return new byte[]{(byte) value};
            }
        };
    }

    @Override
    public void onConnect(String address) {

        mEvents.add("connect " + address);
    }

    @Override
    public void onDisconnect(String address) {

        mEvents.add("disconnect " + address);
    }

    @Override
    public void onException(Exception e) {

        // Only the exception's simple class name is kept, so tests compare types, not messages.
        mEvents.add(e.getClass().getSimpleName());
    }

    @Override
    public void onDataReceived(SensorData data) {

        // Fails the test if a reading is delivered on any thread other than the main one.
        assertTrue(Looper.myLooper() == Looper.getMainLooper());
        mData.add(data);
    }
}
