package com.garrerio.bluetooth.le.ble;

/**
 * The standard GATT measurement characteristics of the supported sensors.
 */
public class SampleGattAttributes {
	public static final String HEART_RATE_MEASUREMENT = "00002a37-0000-1000-8000-00805f9b34fb";
	public static final String CYCLEPOWER_MEASUREMENT = "00002a63-0000-1000-8000-00805f9b34fb";
	public static final String BSC_RATE_UDID = "00002a5b-0000-1000-8000-00805f9b34fb";
}
