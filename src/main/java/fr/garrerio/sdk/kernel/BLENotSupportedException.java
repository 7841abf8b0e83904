package fr.garrerio.sdk.kernel;

/**
 * The device has no Bluetooth LE.
 */
public class BLENotSupportedException extends Exception {
}
