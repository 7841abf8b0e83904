package com.garrerio.bluetooth.le.common;

import com.garrerio.bluetooth.le.orm.entity.Training;

/**
 * Shared constants, and the training handed from one screen to the next.
 */
public class Constants {
	public static Training selectedTraining;

	/**
	 * Parts of the advertised device names, matched with contains() in this order.
	 */
	public static final String BLE_DEVICE_NAME_POWER = "Power";
	public static final String BLE_DEVICE_NAME_HRM = "HRM";
	public static final String BLE_DEVICE_NAME_BSC = "BSC";

	/**
	 * Sharing keys, one per share type, indexed by CURRENT_SHARETYPE. The checkout holds no keys:
	 * these are placeholders.
	 */
	public static final String[] CONSUMER_KEY = { "consumer-key" };
	public static final String[] CONSUMER_SECRET = { "consumer-secret" };
	public static final String[] TWITPIC_API_KEY = { "twitpic-api-key" };
	public static final int CURRENT_SHARETYPE = 0;
}
