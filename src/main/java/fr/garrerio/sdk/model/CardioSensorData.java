package fr.garrerio.sdk.model;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Heart rate measurement (0x2A37).
 */
public class CardioSensorData extends SensorData {

    int mHeartrate;
    List<Integer> mRRInterval = new ArrayList<Integer>();

    public CardioSensorData() {

    }

    /**
     * Flags: bit 0 16-bit heart rate, bit 3 energy expended present, bit 4 RR intervals follow.
     */
    CardioSensorData(ByteBuffer data) {

        int flags = data.get();
        mHeartrate = (flags & 0x01) != 0 ? data.getShort() & 0xffff : data.get() & 0xff;
        if ((flags & 0x08) != 0) {
            data.getShort();
        }
        while ((flags & 0x10) != 0 && data.remaining() >= 2) {
            mRRInterval.add(data.getShort() & 0xffff);
        }
    }

    @Override
    public String getType() {

        return "heartrate";
    }

    /**
     * @return beats per minute
     */
    public int getHeartrate() {

        return mHeartrate;
    }

    /**
     * @return RR intervals in 1/1024 s
     */
    public List<Integer> getRRInterval() {

        return mRRInterval;
    }
}
