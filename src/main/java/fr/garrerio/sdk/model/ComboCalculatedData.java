package fr.garrerio.sdk.model;

/**
 * Speed and cadence between two successive combo readings. Counts and times wrap at 16 bits; a
 * null reading or an unchanged time gives 0.
 */
public class ComboCalculatedData {

    int mWheelRevolutions;
    int mWheelTime;
    int mCrankRevolutions;
    int mCrankTime;
    final double mCircumference;

    /**
     * @param circumference wheel circumference in m
     */
    public ComboCalculatedData(ComboSensorData previous, ComboSensorData current, double circumference) {

        mCircumference = circumference;
        if (previous != null && current != null) {
            mWheelRevolutions = (current.getSpeedCount() - previous.getSpeedCount()) & 0xffff;
            mWheelTime = (current.getSpeedTime() - previous.getSpeedTime()) & 0xffff;
            mCrankRevolutions = (current.getCadenceCount() - previous.getCadenceCount()) & 0xffff;
            mCrankTime = (current.getCadenceTime() - previous.getCadenceTime()) & 0xffff;
        }
    }

    static double frequency(int revolutions, int time) {

        return time == 0 ? 0 : revolutions * 1024.0 / time;
    }

    /**
     * @return wheel revolutions per second
     */
    public double getWheelFrequency() {

        return frequency(mWheelRevolutions, mWheelTime);
    }

    /**
     * @return km/h
     */
    public double getSpeed() {

        return getWheelFrequency() * mCircumference * 3.6;
    }

    /**
     * @return crank revolutions per second
     */
    public double getCrankFrequency() {

        return frequency(mCrankRevolutions, mCrankTime);
    }

    /**
     * @return rpm
     */
    public double getCadence() {

        return getCrankFrequency() * 60;
    }

    /**
     * @return m covered between the two readings
     */
    public double getDistance() {

        return mWheelRevolutions * mCircumference;
    }
}
