package fr.garrerio.sdk.ble;

import java.util.Arrays;
import java.util.List;

/**
 * GATT services and characteristics the SDK talks to: the standard sensor profiles and the watch.
 */
public class GattAttributes {

    public static final String HEART_RATE_SERVICE = "0000180d-0000-1000-8000-00805f9b34fb";
    public static final String HEART_RATE_MEASUREMENT = "00002a37-0000-1000-8000-00805f9b34fb";
    public static final String CYCLING_POWER_SERVICE = "00001818-0000-1000-8000-00805f9b34fb";
    public static final String CYCLING_POWER_MEASUREMENT = "00002a63-0000-1000-8000-00805f9b34fb";
    public static final String SPEED_CADENCE_SERVICE = "00001816-0000-1000-8000-00805f9b34fb";
    public static final String SPEED_CADENCE_MEASUREMENT = "00002a5b-0000-1000-8000-00805f9b34fb";
    public static final String RUNNING_SERVICE = "00001814-0000-1000-8000-00805f9b34fb";
    public static final String RUNNING_MEASUREMENT = "00002a53-0000-1000-8000-00805f9b34fb";
    public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * The watch's own service, whose UUIDs are set here alone: it takes commands on the input
     * characteristic and alerts on the notification one, and answers on the output one.
     */
    public static final String WATCHZ_SERVICE = "5a770001-3c1e-4b8a-9f2d-6e0b7c41d2a8";
    public static final String WATCHZ_INPUT_CHARACTERISTIC = "5a770002-3c1e-4b8a-9f2d-6e0b7c41d2a8";
    public static final String WATCHZ_OUTPUT_CHARACTERISTIC = "5a770003-3c1e-4b8a-9f2d-6e0b7c41d2a8";
    public static final String WATCHZ_NOTIFICATION_CHARACTERISTIC = "5a770004-3c1e-4b8a-9f2d-6e0b7c41d2a8";

    /**
     * Characteristics whose notifications the SDK listens to.
     */
    public static final List<String> MEASUREMENTS = Arrays.asList(HEART_RATE_MEASUREMENT,
            CYCLING_POWER_MEASUREMENT, SPEED_CADENCE_MEASUREMENT, RUNNING_MEASUREMENT,
            WATCHZ_OUTPUT_CHARACTERISTIC);
}
