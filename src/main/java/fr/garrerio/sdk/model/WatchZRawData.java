package fr.garrerio.sdk.model;

/**
 * One frame the watch sent on its output characteristic.
 */
public class WatchZRawData extends SensorData {

    byte[] mRawData;

    public WatchZRawData() {

    }

    WatchZRawData(byte[] rawData) {

        mRawData = rawData.clone();
    }

    @Override
    public String getType() {

        return "watchZTraining";
    }

    public byte[] getRawData() {

        return mRawData;
    }
}
