/*
 * Callback that is handed one parsed SensorData reading per call.
 */
package fr.garrerio.sdk.kernel;

import fr.garrerio.sdk.model.SensorData;

public interface OnDataReceivedListener {

    void onDataReceived(SensorData data);
}
