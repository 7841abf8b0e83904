package fr.garrerio.sdk.kernel;

/**
 * A GATT operation failed.
 */
public class BLEUnstableException extends Exception {

    public BLEUnstableException(String message) {

        super(message);
    }
}
