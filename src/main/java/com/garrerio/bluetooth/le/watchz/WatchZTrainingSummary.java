package com.garrerio.bluetooth.le.watchz;

import com.garrerio.bluetooth.le.orm.entity.Training;
import com.garrerio.bluetooth.le.util.Optional;
import com.garrerio.bluetooth.le.watchz.request.WatchZRequest;

import fr.garrerio.sdk.model.WatchZRawData;
import fr.garrerio.sdk.model.request.SensorRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/*

 Training Summary (0x84):
 Offset     Data
 0x01       Creation Time in Seconds BCD
 0x02       Creation Time in Minutes BCD
 0x03       Creation Time in Hours BCD
 0x04       Creation Date in Day BCD
 0x05       Creation Date in Month BCD
 0x06       Creation Date in Year BCD
 0x07       Training Session Duration in Seconds BCD
 0x08       Training Session Duration in Minutes BCD
 0x09       Training Session Duration in Hours BCD
 */
public class WatchZTrainingSummary extends WatchZPacket {

    static final byte HEADER = (byte) 0x84;

    final List<WatchZRawData> mRawData;

    public WatchZTrainingSummary(final List<WatchZRawData> raw) {
        mRawData = raw;
    }

    /**
     * Only frame 0 is read; the factory guarantees a non-empty list.
     */
    public static boolean isTrainingSummary(List<WatchZRawData> rawData) {
        return rawData.get(0).getRawData()[1] == WatchZTrainingSummary.HEADER;
    }

    /**
     * Trainings start at frame 1 here, while the request index starts at 0, hence index - 1.
     */
    public Optional<SensorRequest> getTrainingDetailRequest(Training t) {
        int index = getTrainingIndex(t);
        return index != -1 ? new Optional<SensorRequest>(
                WatchZRequest.getTrainingDetail(index - 1))
                : new Optional<SensorRequest>();
    }

    /**
     * Every frame after 0 is one training. Frames that fail to decode, e.g. with non-BCD digits or
     * too few bytes, are left out rather than ending the list.
     */
    public List<Training> getAdvertisedTrainings() {
        List<Training> training = new ArrayList<>();
        for (int i = 1; i < mRawData.size(); i++) {
            try {
                training.add(getTraining(i));
            } catch (Throwable t) {
                // Don't add invalid training items
                t.printStackTrace();
            }
        }
        return training;
    }

    public Optional<Training> getTrainingByStartDateTime(long date) {
        int index = -1;
        // If several trainings share this timestamp, the last one wins.
        for (int i = 1; i < mRawData.size(); i++) {
            try {
                if (date == getSessionDate(i).getTime())
                    index = i;
            } catch (Throwable t) {
                // A frame that fails to decode is skipped, as getAdvertisedTrainings does.
                t.printStackTrace();
            }
        }

        return index != -1 ? new Optional<Training>(getTraining(index))
                : new Optional<Training>();
    }

    Training getTraining(int index) {
        Training t = new Training();
        t.setCreated(getSessionDate(index).getTime());
        t.setStartDateTime(getSessionDate(index).getTime());
        t.setTimeInSec(getSessionDurationInSec(index));
        t.setEndDateTime(t.getStartDateTime() + t.getTimeInMiliSec());

        return t;
    }

    /*
     * This is what we do to search for a training. However its not 100%
     * certain that this timestamp is unique. A better way maybe to create
     * this timestamp artificially using profile pk + internal unique pk
     * number.
     */
    public int getTrainingIndex(Training t) {
        int index = -1;
        for (int i = 1; i < mRawData.size(); i++) {
            try {
                if (t.getStartDateTime() == getSessionDate(i).getTime())
                    index = i;
            } catch (Throwable e) {
                // A frame that fails to decode is skipped, as getAdvertisedTrainings does.
                e.printStackTrace();
            }
        }
        return index;
    }

    /**
     * BCD bytes 1 to 6 as seconds, minutes, hours, day, month and year. Month is lowered by one
     * for Calendar, the year is taken as 2000 plus two digits, and the default time zone applies.
     */
    Date getSessionDate(int index) {
        Date sessionTime;

        byte[] data = mRawData.get(index).getRawData();

        int sec = decodeBCD(data[1]);
        int min = decodeBCD(data[2]);
        int hour = decodeBCD(data[3]);

        int day = decodeBCD(data[4]);
        int month = decodeBCD(data[5]) - 1;
        int year = decodeBCD(data[6]) + 2000;

        GregorianCalendar cal = new GregorianCalendar(year, month, day, hour,
                min, sec);

        sessionTime = cal.getTime();

        return sessionTime;
    }

    /**
     * BCD bytes 7 to 9, e.g. 0x05, 0x30, 0x01 gives 5 + 1800 + 3600 = 5405 s.
     */
    int getSessionDurationInSec(int index) {
        byte[] data = mRawData.get(index).getRawData();

        int sec = decodeBCD(data[7]);
        int min = decodeBCD(data[8]);
        int hour = decodeBCD(data[9]);

        return sec + min * 60 + hour * 3600;
    }
}
