package fr.garrerio.sdk.model;

import java.nio.ByteBuffer;

/**
 * Cycling speed and cadence measurement (0x2A5B): cumulative revolutions and the time of the last
 * one in 1/1024 s, read pairwise by ComboCalculatedData.
 */
public class ComboSensorData extends SensorData {

    int mSpeedCount;
    int mSpeedTime;
    int mCadenceCount;
    int mCadenceTime;

    public ComboSensorData() {

    }

    /**
     * Flags: bit 0 wheel revolutions (32 bits) and time present, bit 1 crank revolutions and time.
     */
    ComboSensorData(ByteBuffer data) {

        int flags = data.get();
        if ((flags & 0x01) != 0) {
            mSpeedCount = data.getInt();
            mSpeedTime = data.getShort() & 0xffff;
        }
        if ((flags & 0x02) != 0) {
            mCadenceCount = data.getShort() & 0xffff;
            mCadenceTime = data.getShort() & 0xffff;
        }
    }

    @Override
    public String getType() {

        return "combo";
    }

    public int getSpeedCount() {

        return mSpeedCount;
    }

    public int getSpeedTime() {

        return mSpeedTime;
    }

    public int getCadenceCount() {

        return mCadenceCount;
    }

    public int getCadenceTime() {

        return mCadenceTime;
    }
}
