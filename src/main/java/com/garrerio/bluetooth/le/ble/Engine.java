package com.garrerio.bluetooth.le.ble;

import android.content.Context;

import com.garrerio.bluetooth.le.GarreRioApplication;

import fr.garrerio.sdk.kernel.GarrerioBT;
import fr.garrerio.sdk.util.Optional;

/**
 * The app's Bluetooth layer, served by the SDK's GarrerioBT. It is built while the application
 * starts, so it keeps the context it is given.
 */
public class Engine {
	private Context mContext;

	public Engine(GarreRioApplication application) {
		mContext = application;
	}

	/**
	 * Disconnects every sensor and stops the scan.
	 */
	public void bluetoothDisconnect() {
		GarrerioBT.Factory.newInstance(mContext).disconnect(new Optional<String>());
	}

	/**
	 * True while a sensor is connected and reporting data.
	 */
	public boolean getBluetoothState() {
		return !GarrerioBT.Factory.newInstance(mContext).isDisconnected();
	}
}
