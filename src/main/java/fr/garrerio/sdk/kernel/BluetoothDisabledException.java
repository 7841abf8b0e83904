package fr.garrerio.sdk.kernel;

/**
 * Bluetooth is off.
 */
public class BluetoothDisabledException extends Exception {
}
