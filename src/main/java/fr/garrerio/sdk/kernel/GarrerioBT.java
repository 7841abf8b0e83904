/*
 * Keeps one Bluetooth LE client per process. It scans for peripherals advertising the requested
 * services and opens a GATT link to each new address. After service discovery it turns on
 * notifications for the measurement characteristics. Each notification is parsed into SensorData
 * for the data listeners. GATT events arrive on a Binder thread and are posted to the main-thread
 * handler, so they run on the same thread as the public calls. Descriptor and characteristic
 * writes share one queue, with at most one write in flight across all peripherals, and each
 * completion starts the next write. drop is the one place a link is removed: it closes the link,
 * frees the queue and tells the disconnect listener.
 */
package fr.garrerio.sdk.kernel;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import fr.garrerio.sdk.ble.GattAttributes;
import fr.garrerio.sdk.model.SensorData;
import fr.garrerio.sdk.model.SupportedService;
import fr.garrerio.sdk.model.request.SensorRequest;
import fr.garrerio.sdk.util.Optional;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Connects to the Bluetooth LE peripherals offering the scanned services and hands their readings
 * to the listeners. Call it on the main thread: the listeners are called there too.
 */
public class GarrerioBT {

    public static class Factory {

        /**
         * Rebuilt only when asked with a different application context, so callers from any
         * activity share one instance with its listeners and links.
         */
        static GarrerioBT sInstance;

        /**
         * @return the process's one instance, kept on the application context
         */
        public static synchronized GarrerioBT newInstance(Context context) {

            // Using the application context keeps the comparison below stable across activities,
            // and keeps no activity referenced.
            Context application = context.getApplicationContext();
            if (sInstance == null || sInstance.mContext != application) {
                sInstance = new GarrerioBT(application);
            }
            return sInstance;
        }
    }

    final Context mContext;
    final Handler mHandler = new Handler(Looper.getMainLooper());
    BluetoothLeScanner mScanner;
    /**
     * UUIDs of the services last passed to startScan; servicesDiscovered looks only at these when
     * it turns on notifications.
     */
    final Set<UUID> mServices = new HashSet<UUID>();
    /**
     * Every peripheral connected or connecting, by address; those reporting data are in mConnected.
     */
    final Map<String, BluetoothGatt> mGatts = new HashMap<String, BluetoothGatt>();
    /**
     * Addresses whose notifications were turned on. Every address here is also a key of mGatts,
     * because drop removes an address from both.
     */
    final Set<String> mConnected = new HashSet<String>();
    /**
     * Writes waiting, each {gatt, characteristic or descriptor, bytes}, and the gatt writing.
     */
    final LinkedList<Object[]> mWrites = new LinkedList<Object[]>();
    /**
     * The gatt with a write in flight, or null. nextWrite starts nothing while it is set, and
     * written or drop clears it.
     */
    BluetoothGatt mWriting;

    OnConnectListener mConnectListener;
    OnDisconnectListener mDisconnectListener;
    OnExceptionListener mExceptionListener;
    /**
     * Copy-on-write, so adding or removing a listener during delivery does not disturb the loop in
     * onCharacteristicChanged.
     */
    final List<OnDataReceivedListener> mDataListeners = new CopyOnWriteArrayList<OnDataReceivedListener>();

    GarrerioBT(Context context) {

        mContext = context;
    }

    public void connectCallback(OnConnectListener listener) {

        mConnectListener = listener;
    }

    public void disconnectCallback(OnDisconnectListener listener) {

        mDisconnectListener = listener;
    }

    public void exceptionCallback(OnExceptionListener listener) {

        mExceptionListener = listener;
    }

    public void addCallback(OnDataReceivedListener listener) {

        mDataListeners.add(listener);
    }

    public void removeCallback(OnDataReceivedListener listener) {

        mDataListeners.remove(listener);
    }

    /**
     * Scans for peripherals offering the services and connects each one found. Calling it again
     * restarts the scan and keeps the peripherals connected. No Bluetooth LE, or Bluetooth off, is
     * reported to the exception listener as well as thrown.
     */
    public void startScan(List<SupportedService> services) throws BLENotSupportedException, BluetoothDisabledException {

        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        // A missing manager, a missing adapter or a missing system feature each count as no LE
        // support.
        if (manager == null || manager.getAdapter() == null
                || !mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            BLENotSupportedException e = new BLENotSupportedException();
            exception(e);
            throw e;
        }
        BluetoothLeScanner scanner = manager.getAdapter().getBluetoothLeScanner();
        // getBluetoothLeScanner returns null while Bluetooth is off, so both checks mean Bluetooth
        // is disabled.
        if (!manager.getAdapter().isEnabled() || scanner == null) {
            BluetoothDisabledException e = new BluetoothDisabledException();
            exception(e);
            throw e;
        }
        // The old scan is stopped first, so only one scan uses mScanCallback. mServices is rebuilt
        // from scratch, so later discoveries use only the new list, while links already in mGatts
        // stay open.
        stopScan();
        mServices.clear();
        List<ScanFilter> filters = new ArrayList<ScanFilter>();
        for (SupportedService service : services) {
            // For example, two services with one UUID each give two filters, and a device matching
            // either of them is reported.
            for (UUID uuid : service.getServiceUUIDs()) {
                mServices.add(uuid);
                filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid)).build());
            }
        }
        mScanner = scanner;
        scanner.startScan(filters, new ScanSettings.Builder().build(), mScanCallback);
    }

    void stopScan() {

        if (mScanner != null) {
            try {
                mScanner.stopScan(mScanCallback);
            } catch (IllegalStateException e) {
                // Bluetooth is off, which ended the scan
            }
            // Cleared so that a second stopScan, from startScan or disconnect, does nothing.
            mScanner = null;
        }
    }

    /**
     * Disconnects the peripheral at the address; an empty address disconnects every one and stops
     * the scan.
     */
    public void disconnect(Optional<String> address) {

        if (address.isEmpty()) {
            stopScan();
        }
        // Iterates over a copy because drop removes entries from mGatts during the loop. For
        // example, address "AA" drops only that link, while an empty Optional drops every link.
        for (String peripheral : new ArrayList<String>(mGatts.keySet())) {
            if (address.isEmpty() || peripheral.equals(address.get())) {
                drop(peripheral, null);
            }
        }
    }

    /**
     * @return true while no peripheral is connected
     */
    public boolean isDisconnected() {

        return mConnected.isEmpty();
    }

    /**
     * @return address of a connected peripheral of that kind, empty when there is none
     */
    public Optional<String> getAddressByServiceType(SupportedService type) {

        for (UUID uuid : type.getServiceUUIDs()) {
            BluetoothGatt gatt = offering(uuid);
            if (gatt != null) {
                return new Optional<String>(gatt.getDevice().getAddress());
            }
        }
        return new Optional<String>();
    }

    /**
     * Writes the request's bytes to its characteristic on the connected peripheral offering its
     * service, after the writes asked before.
     */
    public void sendRequest(SensorRequest request) {

        // Only peripherals in mConnected are searched, so a request to a link that is still
        // discovering services does nothing.
        BluetoothGatt gatt = offering(request.getServiceUUID());
        if (gatt != null) {
            BluetoothGattCharacteristic characteristic = gatt.getService(request.getServiceUUID())
                    .getCharacteristic(request.getCharacteristicUUID());
            if (characteristic != null) {
                write(gatt, characteristic, request.getRawData());
            }
        }
    }

    BluetoothGatt offering(UUID service) {

        // Returns the first match in set order, so when two connected peripherals offer the same
        // service, either one may be chosen.
        for (String address : mConnected) {
            if (mGatts.get(address).getService(service) != null) {
                return mGatts.get(address);
            }
        }
        return null;
    }

    void exception(Exception e) {

        if (mExceptionListener != null) {
            mExceptionListener.onException(e);
        }
    }

    /**
     * Closes the link to the peripheral and reports its loss.
     */
    void drop(String address, Exception e) {

        // Removing the gatt first makes its later events fail the checks in connectionChanged and
        // servicesDiscovered, and makes nextWrite discard the writes still queued for it.
        BluetoothGatt gatt = mGatts.remove(address);
        gatt.disconnect();
        gatt.close();
        // Clearing mWriting makes written ignore any later completion for this gatt, so the queue
        // is restarted here instead.
        if (mWriting == gatt) {
            mWriting = null;
            nextWrite();
        }
        if (e != null) {
            exception(e);
        }
        // The listener hears only of links that had been reported connected; a peripheral lost
        // while connecting is closed without a disconnect call.
        if (mConnected.remove(address) && mDisconnectListener != null) {
            mDisconnectListener.onDisconnect(address);
        }
    }

    /**
     * target is either a BluetoothGattDescriptor or a BluetoothGattCharacteristic; nextWrite tells
     * them apart by type.
     */
    void write(BluetoothGatt gatt, Object target, byte[] value) {

        mWrites.add(new Object[]{gatt, target, value});
        nextWrite();
    }

    void nextWrite() {

        // Loops so that entries for dropped links, and refused writes, are passed over until one
        // write starts or the queue is empty.
        while (mWriting == null && !mWrites.isEmpty()) {
            Object[] write = mWrites.poll();
            BluetoothGatt gatt = (BluetoothGatt) write[0];
            // Writes queued for a gatt that has since been dropped are discarded here.
            if (!mGatts.containsValue(gatt)) {
                continue;
            }
            boolean started;
            if (write[1] instanceof BluetoothGattDescriptor) {
                ((BluetoothGattDescriptor) write[1]).setValue((byte[]) write[2]);
                started = gatt.writeDescriptor((BluetoothGattDescriptor) write[1]);
            } else {
                ((BluetoothGattCharacteristic) write[1]).setValue((byte[]) write[2]);
                started = gatt.writeCharacteristic((BluetoothGattCharacteristic) write[1]);
            }
            if (started) {
                mWriting = gatt;
            } else {
                // A refused write is reported but not retried. mWriting stays null, so the loop
                // goes on to the next entry.
                exception(new BLEUnstableException("write refused"));
            }
        }
    }

    void written(BluetoothGatt gatt, int status) {

        // Completions from any gatt other than the current writer, such as one dropped in the
        // meantime, are ignored.
        if (gatt == mWriting) {
            mWriting = null;
            if (status != BluetoothGatt.GATT_SUCCESS) {
                exception(new BLEUnstableException("write status " + status));
            }
            nextWrite();
        }
    }

    void connectionChanged(BluetoothGatt gatt, int status, int state) {

        String address = gatt.getDevice().getAddress();
        // Events from a gatt that was dropped, or replaced for the same address, are ignored.
        if (mGatts.get(address) != gatt) {
            return;
        }
        // Any status other than success drops the link, whatever the new state. A clean disconnect
        // is dropped without an exception.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            drop(address, new BLEUnstableException("connection status " + status));
        } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
            drop(address, null);
        } else if (state == BluetoothProfile.STATE_CONNECTED && !gatt.discoverServices()) {
            drop(address, new BLEUnstableException("discovery refused"));
        }
    }

    /**
     * Turns on the notifications of the scanned services' measurement characteristics, then
     * reports the peripheral connected; one offering none of them is let go.
     */
    void servicesDiscovered(BluetoothGatt gatt, int status) {

        String address = gatt.getDevice().getAddress();
        if (mGatts.get(address) != gatt) {
            return;
        }
        if (status != BluetoothGatt.GATT_SUCCESS) {
            drop(address, new BLEUnstableException("discovery status " + status));
            return;
        }
        boolean notifying = false;
        // Only the services asked for at scan time are looked at; a service the peripheral lacks
        // contributes no characteristics.
        for (UUID uuid : mServices) {
            BluetoothGattService service = gatt.getService(uuid);
            for (BluetoothGattCharacteristic characteristic : service == null
                    ? new ArrayList<BluetoothGattCharacteristic>() : service.getCharacteristics()) {
                // For example, a peripheral offering only the heart-rate service gets
                // notifications on HEART_RATE_MEASUREMENT. It also gets one queued write of
                // ENABLE_NOTIFICATION_VALUE to that characteristic's config descriptor.
                if (GattAttributes.MEASUREMENTS.contains(characteristic.getUuid().toString())
                        && gatt.setCharacteristicNotification(characteristic, true)) {
                    notifying = true;
                    BluetoothGattDescriptor config = characteristic.getDescriptor(
                            UUID.fromString(GattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
                    if (config != null) {
                        write(gatt, config, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    }
                }
            }
        }
        // The peripheral is reported connected while its descriptor writes may still be queued.
        // mConnected.add returns false on a repeated discovery, so the listener is not told twice.
        if (!notifying) {
            drop(address, null);
        } else if (mConnected.add(address) && mConnectListener != null) {
            mConnectListener.onConnect(address);
        }
    }

    final ScanCallback mScanCallback = new ScanCallback() {

        @Override
        public void onScanResult(int callbackType, ScanResult result) {

            String address = result.getDevice().getAddress();
            if (!mGatts.containsKey(address)) {
                // Keyed by address, so repeated scan results for one device open only one link.
                // autoConnect is false.
                mGatts.put(address, result.getDevice().connectGatt(mContext, false, mGattCallback));
            }
        }

        @Override
        public void onScanFailed(int errorCode) {

            // A failed scan is only reported; startScan must be called again to scan.
            exception(new BLEUnstableException("scan error " + errorCode));
        }
    };

    /**
     * Called on a Binder thread: each event is handled on the main thread.
     */
    final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Posting runs each connection change on the main thread, in the order the
                    // callbacks arrived.
                    connectionChanged(gatt, status, newState);
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    servicesDiscovered(gatt, status);
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

            // Descriptor and characteristic completions are handled the same way: both free the
            // writer so the next queued write can start.
            onWrite(gatt, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

            onWrite(gatt, status);
        }

        void onWrite(final BluetoothGatt gatt, final int status) {

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    written(gatt, status);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

            // The value is parsed at once on the callback thread, and only the result is posted. A
            // null result is not delivered.
            final SensorData data = SensorData.parse(gatt.getDevice().getAddress(), characteristic.getUuid(),
                    characteristic.getValue());
            if (data != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (OnDataReceivedListener listener : mDataListeners) {
                            listener.onDataReceived(data);
                        }
                    }
                });
            }
        }
    };
}
