package com.garrerio.bluetooth.le.ble;

import android.content.Context;

import com.garrerio.bluetooth.le.GarreRioApplication;
import com.garrerio.bluetooth.le.common.Utils;

import java.util.Arrays;

import fr.garrerio.sdk.kernel.GarrerioBT;
import fr.garrerio.sdk.kernel.OnDataReceivedListener;
import fr.garrerio.sdk.model.SensorData;
import fr.garrerio.sdk.util.Optional;

/**
 * The app's Bluetooth layer, served by the SDK's GarrerioBT. It is built while the application
 * starts, so it keeps the context it is given. It records in Utils each sensor that reports.
 */
public class Engine {
	private Context mContext;

	public Engine(GarreRioApplication application) {
		mContext = application;
		GarrerioBT.Factory.newInstance(mContext).addCallback(new OnDataReceivedListener() {
			@Override
			public void onDataReceived(SensorData data) {
				// The types in the order of Utils' INDEX_POWER, INDEX_HEARTRATE and INDEX_BIKE.
				int index = Arrays.asList("power", "heartrate", "combo").indexOf(data.getType());
				if (index >= 0) {
					Utils.setCurrentBluetoothDevice(index, true);
					Utils.setDeviceAddress(index, data.getAddress());
				}
			}
		});
	}

	/**
	 * Disconnects every sensor and stops the scan.
	 */
	public void bluetoothDisconnect() {
		GarrerioBT.Factory.newInstance(mContext).disconnect(new Optional<String>());
		for (int index = 0; index < Utils.DEVICE_TYPES; index++) {
			Utils.setCurrentBluetoothDevice(index, false);
			Utils.setDeviceAddress(index, null);
		}
	}

	/**
	 * True while a sensor is connected and reporting data.
	 */
	public boolean getBluetoothState() {
		return !GarrerioBT.Factory.newInstance(mContext).isDisconnected();
	}
}
