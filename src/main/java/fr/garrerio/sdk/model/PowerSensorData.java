package fr.garrerio.sdk.model;

import java.nio.ByteBuffer;

/**
 * Cycling power measurement (0x2A63).
 */
public class PowerSensorData extends SensorData {

    int mPower;

    public PowerSensorData() {

    }

    /**
     * 16-bit flags, then the signed instantaneous power.
     */
    PowerSensorData(ByteBuffer data) {

        data.getShort();
        mPower = data.getShort();
    }

    @Override
    public String getType() {

        return "power";
    }

    /**
     * @return W
     */
    public int getPower() {

        return mPower;
    }
}
