package fr.garrerio.sdk.model;

import fr.garrerio.sdk.util.Optional;

import java.nio.ByteBuffer;

/**
 * Running speed and cadence measurement (0x2A53).
 */
public class RunningSensorData extends SensorData {

    int mTotalDistance;
    double mInstantaneousSpeed;
    int mInstantaneousCadence;

    public RunningSensorData() {

    }

    /**
     * Speed in 1/256 m/s and cadence, then by flags: bit 0 stride length, bit 1 total distance in
     * 1/10 m.
     */
    RunningSensorData(ByteBuffer data) {

        int flags = data.get();
        mInstantaneousSpeed = (data.getShort() & 0xffff) / 256.0 * 3.6;
        mInstantaneousCadence = data.get() & 0xff;
        if ((flags & 0x01) != 0) {
            data.getShort();
        }
        if ((flags & 0x02) != 0) {
            mTotalDistance = (int) ((data.getInt() & 0xffffffffL) / 10);
        }
    }

    /**
     * @return metres run from previous to current, 0 without a previous reading
     */
    public static int calculateDistance(Optional<RunningSensorData> previous, RunningSensorData current) {

        return previous.isEmpty() ? 0 : current.getTotalDistance() - previous.get().getTotalDistance();
    }

    @Override
    public String getType() {

        return "speedCadenceDistance";
    }

    /**
     * @return m
     */
    public int getTotalDistance() {

        return mTotalDistance;
    }

    /**
     * @return km/h
     */
    public double getInstantaneousSpeed() {

        return mInstantaneousSpeed;
    }

    /**
     * @return steps per minute
     */
    public int getInstantaneousCadence() {

        return mInstantaneousCadence;
    }
}
