package com.garrerio.bluetooth.le.ble;

import fr.garrerio.sdk.ble.GattAttributes;

/**
 * The app's older name for the SDK's GATT attributes, with its own names for two measurements.
 */
public class SampleGattAttributes extends GattAttributes {
	public static final String CYCLEPOWER_MEASUREMENT = CYCLING_POWER_MEASUREMENT;
	public static final String BSC_RATE_UDID = SPEED_CADENCE_MEASUREMENT;
}
