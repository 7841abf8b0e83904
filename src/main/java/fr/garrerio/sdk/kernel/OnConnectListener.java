package fr.garrerio.sdk.kernel;

public interface OnConnectListener {

    /**
     * A peripheral is connected and notifies its readings.
     */
    void onConnect(String address);
}
