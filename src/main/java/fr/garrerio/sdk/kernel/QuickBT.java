/*
 * Writes one SensorRequest to a peripheral over GATT and then lets it go. send checks that
 * Bluetooth is on, stores the request in mRequest and opens a connection. From there the callback
 * drives the rest: on connect it discovers services, then writes the request's raw data to the
 * request's characteristic. It disconnects after the write or on any failure, and closes the
 * client once disconnected. mRequest is the only state that send and the callback share.
 */
package fr.garrerio.sdk.kernel;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import fr.garrerio.sdk.model.request.SensorRequest;

/**
 * Sends one request to a peripheral by its address: connects, writes, disconnects.
 */
public class QuickBT {

    public static class Factory {

        public static QuickBT newInstance(String address, Context context) {

            // Keeps the application context rather than the caller's, since the connection
            // callback runs after send returns.
            return new QuickBT(address, context.getApplicationContext());
        }
    }

    final String mAddress;
    final Context mContext;
    SensorRequest mRequest;

    QuickBT(String address, Context context) {

        mAddress = address;
        mContext = context;
    }

    /**
     * Does nothing for an empty address or with Bluetooth off.
     */
    public void send(SensorRequest request) {

        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        if (mAddress.isEmpty() || adapter == null || !adapter.isEnabled()) {
            return;
        }
        // Must be set before connectGatt, as onServicesDiscovered reads it; a later send replaces
        // it for any connection still open.
        mRequest = request;
        adapter.getRemoteDevice(mAddress).connectGatt(mContext, false, mCallback);
    }

    final BluetoothGattCallback mCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                gatt.close();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {

            BluetoothGattService service = gatt.getService(mRequest.getServiceUUID());
            BluetoothGattCharacteristic characteristic = service == null ? null
                    : service.getCharacteristic(mRequest.getCharacteristicUUID());
            // A missing service or characteristic, or a refused set or write, disconnects at once;
            // otherwise onCharacteristicWrite does it.
            if (characteristic == null || !characteristic.setValue(mRequest.getRawData())
                    || !gatt.writeCharacteristic(characteristic)) {
                gatt.disconnect();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

            // Disconnects whatever the write status; the close then happens in
            // onConnectionStateChange.
            gatt.disconnect();
        }
    };
}
