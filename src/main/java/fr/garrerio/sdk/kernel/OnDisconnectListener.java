/*
 * Callback that is given the address of a peripheral that disconnected.
 */
package fr.garrerio.sdk.kernel;

public interface OnDisconnectListener {

    void onDisconnect(String address);
}
