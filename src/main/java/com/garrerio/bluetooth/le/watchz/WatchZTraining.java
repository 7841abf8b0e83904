/*
 * Decodes one training session from a group of raw watch packets, either into a Training with its
 * per-minute samples or into a list of laps. Packet 1 is the header: it holds the BCD start date
 * and time, the lap count at byte 9, and the heart rate average and maximum at bytes 12 and 13.
 * Lap packets follow from index 3, and every packet after the laps holds up to four samples.
 * getTraining and getTrainingLap each reparse the same stored list, so either may be called alone;
 * getTrainingLap takes only the primary key from the Training it receives.
 */
package com.garrerio.bluetooth.le.watchz;

import android.util.Log;
import android.util.Pair;

import com.garrerio.bluetooth.le.engine.IMEngine;
import com.garrerio.bluetooth.le.engine.IMFunctions;
import com.garrerio.bluetooth.le.orm.entity.ILocation;
import com.garrerio.bluetooth.le.orm.entity.Lap;
import com.garrerio.bluetooth.le.orm.entity.Training;

import fr.garrerio.sdk.model.WatchZRawData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Training (0x85): a header packet followed by lap packets and location packets.
 */
public class WatchZTraining extends WatchZPacket {

    static final byte HEADER = (byte) 0x85;

    /**
     * Holds the packet group as received; it is kept by reference and read by index.
     */
    final List<WatchZRawData> mRawData;

    /**
     * Recognises a training by byte 1 of the first packet alone.
     */
    public static boolean isTraining(List<WatchZRawData> rawData) {
        return rawData.get(0).getRawData()[1] == WatchZTraining.HEADER && rawData.size() > 0;
    }

    public WatchZTraining(final List<WatchZRawData> raw) {
        mRawData = raw;

    }

    public Pair<Training, List<ILocation>> getTraining() {
        Training t = new Training();
        t.setTrainingType(7);
        // Index 1 is the training header. Indices 0 to 2 come before the lap packets, which is why
        // basicHeaderLength is 3.
        byte[] trainingHeaderData = mRawData.get(1).getRawData();
        int basicHeaderLength = 3;
        int numberOfLaps = bytesToInt(new byte[]{trainingHeaderData[9]});
        // A two-byte little-endian count that is only logged; the sample loop below uses every
        // packet after the laps instead.
        int numberOfLocations = bytesToInt(new byte[]{trainingHeaderData[10], trainingHeaderData[11]});
        Log.i("AAAA", "numberOfLaps:" + numberOfLaps + ", numberOfLocations:" + numberOfLocations);

        List<byte[]> lapsData = new ArrayList<byte[]>();
        // Takes exactly numberOfLaps packets starting at index 3; a group shorter than that throws
        // IndexOutOfBoundsException.
        for (int i = basicHeaderLength; i < basicHeaderLength + numberOfLaps; i++) {
            lapsData.add(mRawData.get(i).getRawData());
        }
        long totalDuration = 0L;
        double totalDistanceInMeters = 0.0d;
        double totalDistanceInMetersGraphPoint = 0;
        double totalCalories = 0d;
        // Each lap adds its BCD seconds, minutes and hours from bytes 1 to 3: for example, 0x30,
        // 0x15, 0x01 give 30 + 900 + 3600 = 4530 s, or 4,530,000 ms. It also adds a three-byte
        // distance from bytes 6 to 8 counted in tens of meters, so 250 gives 2500 m.
        for (byte[] lapData : lapsData) {
            // (seconds + minutes + hours)
            totalDuration += ((decodeBCD(lapData[1])) * 1000 + (decodeBCD(lapData[2])) * 60 * 1000 + (decodeBCD(lapData[3])) * 3600 * 1000);
            totalDistanceInMeters += ((bytesToInt(Arrays.copyOfRange(lapData, 6, 9))) * 10);
        }

        t.setDistance(totalDistanceInMeters);
        t.setTimeInMiliSec(totalDuration);
        // getCreationDate builds a new Date on each call from header bytes 1 to 6. The end time is
        // the start plus the summed lap duration.
        t.setCreated(getCreationDate().getTime());
        t.setStartDateTime(getCreationDate().getTime());
        t.setUpdated(t.getCreated());
        t.setEndDateTime(getCreationDate().getTime() + t.getTimeInMiliSec());

        List<byte[]> locationsData = new ArrayList<byte[]>();
        int indexOfLaps = basicHeaderLength + numberOfLaps;
        try {
            // Every packet after the laps is taken as a location packet.
            for (int i = indexOfLaps; i < mRawData.size(); i++) {
                locationsData.add(mRawData.get(i).getRawData());
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        int HEADER_DATA_BYTES = 1;
        ArrayList<ILocation> locations = new ArrayList<>();
        int indexOfLocations = 0;
        boolean bEndData = false;
        // Each location packet has one leading byte, then four 4-byte samples: heart rate,
        // cadence, and a two-byte little-endian speed in tenths (for example, 0x2C, 0x01 is 300,
        // or 30.0). A high nibble of 0xF in a sample's fourth byte marks the end of data and stops
        // both loops, so later samples and packets are ignored.
        for (byte[] locationData : locationsData) {
            for (int i = 0; i <= 3; i++) {
                ILocation loc = new ILocation();
                int hr = bytesToInt(new byte[]{locationData[(i * 4) + HEADER_DATA_BYTES + 0]});
                int cadence = bytesToInt(new byte[]{locationData[(i * 4) + HEADER_DATA_BYTES + 1]});
                double speed;
                if ((locationData[(i * 4) + HEADER_DATA_BYTES + 3] & 0xF0) == 0xF0) {
                    bEndData = true;
                    break;
                } else {
                    if ((locationData[(i * 4) + HEADER_DATA_BYTES + 3] & 0xF0) != 0xF0) {
                        speed = bytesToInt(Arrays.copyOfRange(locationData, (i * 4) + HEADER_DATA_BYTES + 2, (i * 4) + HEADER_DATA_BYTES + 4)) / 10d;
                    } else {
                        speed = bytesToInt(new byte[]{locationData[(i * 4) + HEADER_DATA_BYTES + 2], (byte) (locationData[(i * 4) + HEADER_DATA_BYTES + 3] & 0x0F)}) / 10d;
                    }
                }
                speed = speed < 0 ? 0 : speed;
                loc.setHeart(hr);
                loc.setCadence(cadence);
                loc.setSpeed(speed);
                loc.setPower(0d);

                // Each sample counts as one minute, so its distance is speed times 1000/60: a
                // speed of 30.0 adds 500. The running sum is capped at the laps' total distance.
                double distance = (1000 * (speed)) / 60d;
                totalDistanceInMetersGraphPoint += distance;
                totalDistanceInMetersGraphPoint = totalDistanceInMetersGraphPoint > totalDistanceInMeters ? totalDistanceInMeters : totalDistanceInMetersGraphPoint;
                loc.setDistance(totalDistanceInMetersGraphPoint);

                // The sample at index n is stamped at (n + 1) minutes, capped at the total lap
                // duration. With a 4530 s session, samples from index 75 onward all get 4,530,000
                // ms.
                long time = (60 * 1000) * (indexOfLocations + 1) < totalDuration ? (60 * 1000) * (indexOfLocations + 1) : totalDuration;
                loc.setTime(time);
                loc.setCreated(loc.getTime() + t.getStartDateTime());
                loc.setUpdated(loc.getCreated());
                loc.setTrainingPK(t.getTrainingPK());
                locations.add(loc);

                // After every add, calories are recomputed over all samples so far and doubled.
                // Each sample stores that running value, and the final value becomes the
                // training's total.
                totalCalories = 2 * IMEngine.getInstance().functions.getHeartCaloriesForLocation(locations);
                locations.get(indexOfLocations).setCalories(totalCalories);
                indexOfLocations++;
            }

            if (bEndData) break;
        }

        t.setLocationCount(locations.size());
        IMFunctions functions = IMEngine.getInstance().functions;
        // getAggregate returns a JSON object whose avg, min and max keys are read below. A missing
        // key throws JSONException and skips every setter after it, though the profile is still
        // set.
        JSONObject jsonDistances = functions.getAggregate(locations, 2);

        try {
            t.setDistanceAvg(jsonDistances.getInt("avg"));
            t.setDistanceMin(jsonDistances.getInt("min"));
            t.setDistanceMax(jsonDistances.getInt("max"));

            JSONObject jsonCalories = functions.getAggregate(locations, 3);
            t.setCalories(totalCalories);

            // Index 2 is read only for this log; the stored calories come from the computation
            // above.
            Log.i("watchZ Calories:", bytesToInt(Arrays.copyOfRange(mRawData.get(2).getRawData(), 4, 6)) + "");
            Log.i("calculator Calories:", totalCalories + "");

            t.setCalorieAvg(jsonCalories.getDouble("avg"));
            t.setCalorieMin(jsonCalories.getDouble("min"));
            t.setCalorieMax(jsonCalories.getDouble("max"));

            JSONObject jsonHeartRates = functions.getAggregate(locations, 6);
            // Average and maximum heart rate come straight from header bytes 12 and 13; only the
            // minimum comes from the samples.
            t.setHeartAvg(bytesToInt(new byte[]{trainingHeaderData[12]}));
            t.setHeartMin(jsonHeartRates.getInt("min"));
            t.setHeartMax(bytesToInt(new byte[]{trainingHeaderData[13]}));// MaxHRbpm

            JSONObject jsonPowers = functions.getAggregate(locations, 7);
            t.setPowerAvg(jsonPowers.getInt("avg"));
            t.setPowerMin(jsonPowers.getInt("min"));
            t.setPowerMax(jsonPowers.getInt("max"));
            t.setPower(t.getPowerAvg());

            JSONObject jsonCadence = functions.getAggregate(locations, 8);
            t.setCadenceAvg(jsonCadence.getInt("avg"));
            t.setCadenceMax(jsonCadence.getInt("max"));
            t.setCadenceMin(jsonCadence.getInt("min"));
            t.setCadence(t.getCadenceAvg());

            JSONObject jsonSpeed = functions.getAggregate(locations, 1);
            t.setSpeedAvg(jsonSpeed.getDouble("avg"));
            t.setSpeed(jsonSpeed.getDouble("avg"));
            t.setSpeedMin(jsonSpeed.getDouble("min"));
            t.setSpeedMax(jsonSpeed.getDouble("max"));
            t.setPaceAvg(IMEngine.getInstance().functions.speedToPace(t.getSpeedAvg()));
            t.setPace(IMEngine.getInstance().functions.speedToPace(t.getSpeed()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        int garrerioCyclingProfile = 1;
        t.setProfilePK(garrerioCyclingProfile);
        return new Pair<>(t, locations);
    }

    /**
     * Rebuilds the lap list from the same packets. Each lap stores the cumulative time and
     * distance up to its end, not its own, and is stamped at the lap base time plus that
     * cumulative time.
     */
    public Pair<Training, List<Lap>> getTrainingLap(Training t) {

        byte[] trainingHeaderData = mRawData.get(1).getRawData();
        int basicHeaderLength = 3;
        int numberOfLaps = bytesToInt(new byte[]{trainingHeaderData[9]});
        int numberOfLocations = bytesToInt(new byte[]{trainingHeaderData[10], trainingHeaderData[11]});
        Log.i("AAAA", "numberOfLaps:" + numberOfLaps + ", numberOfLocations:" + numberOfLocations);

        List<byte[]> lapsData = new ArrayList<byte[]>();
        for (int i = basicHeaderLength; i < basicHeaderLength + numberOfLaps; i++) {
            lapsData.add(mRawData.get(i).getRawData());
        }
        long totalDuration = 0L;
        double totalDistanceInMeters = 0.0d;

        long lapCreate = getLapCreationDate();

        ArrayList<Lap> laps = new ArrayList<>();
        for (byte[] lapData : lapsData) {
            Lap lap = new Lap();
            // (seconds + minutes + hours)
            long thisLapDuration = (decodeBCD(lapData[1])) * 1000 + (decodeBCD(lapData[2])) * 60 * 1000 + (decodeBCD(lapData[3])) * 3600 * 1000;
            totalDuration += thisLapDuration;

            // Latitude and longitude are four-byte little-endian values at bytes 9 to 12 and 13 to
            // 16.
            byte[] latByte = Arrays.copyOfRange(lapData, 9, 13);
            byte[] lonByte = Arrays.copyOfRange(lapData, 13, 17);

            double dLat, dLon;
            int iLat = bytesToInt(latByte);
            int iLon = bytesToInt(lonByte);
            // 134217728 (2^27) in either coordinate sets both to 0; otherwise 2^25 units make 180
            // degrees.
            if (134217728 == iLat || 134217728 == iLon) {
                dLat = 0;
                dLon = 0;
            } else {
                // Example: 16777216 (2^24) gives 0.5 × 180 = 90.0 degrees.
                dLat = iLat / Math.pow(2, 25) * 180.0;
                dLon = iLon / Math.pow(2, 25) * 180.0;
            }

            double thisLapDistanceInMeters = (bytesToInt(Arrays.copyOfRange(lapData, 6, 9))) * 10;
            totalDistanceInMeters += thisLapDistanceInMeters;

            lap.setTrainingPK(t.getTrainingPK());
            lap.setTime(totalDuration);
            lap.setDistance(totalDistanceInMeters);
            lap.setCreated(lapCreate + totalDuration);
            // Per-lap heart rate and cadence are the single bytes 4 and 5.
            lap.setHeart(bytesToInt(new byte[]{lapData[4]}));
            lap.setCadence(bytesToInt(new byte[]{lapData[5]}));

            lap.setLatitude(dLat);
            lap.setLongitude(dLon);
            laps.add(lap);
        }

        return new Pair<>(t, laps);
    }

    /**
     * Reads the bytes little-endian: byte i counts (byte & 0xFF) × 256^i, so {0x10, 0x27} gives 16
     * + 39 × 256 = 10000. The sum is computed in double and narrowed back to int by the compound
     * assignment.
     */
    private int bytesToInt(byte[] bytes) {
        int ret = 0;

        for (int i = 0; i < bytes.length; i++) {
            ret += (bytes[i] & 0xFF) * Math.pow(2, i * 8);
        }

        return ret;
    }

    private Date getCreationDate() {
        Date sessionTime;

        byte[] data = mRawData.get(1).getRawData();

        int sec = decodeBCD(data[1]);
        int min = decodeBCD(data[2]);
        int hour = decodeBCD(data[3]);

        int day = decodeBCD(data[4]);
        // GregorianCalendar months start at 0, so BCD month 0x03 becomes 2, and the two-digit year
        // gets 2000 added. The fields are read in the default time zone.
        int month = decodeBCD(data[5]) - 1;
        int year = decodeBCD(data[6]) + 2000;

        GregorianCalendar cal = new GregorianCalendar(year, month, day, hour, min, sec);

        sessionTime = cal.getTime();

        return sessionTime;
    }

    /**
     * Works like getCreationDate, except that minutes and hours come from header bytes 7 and 8
     * while seconds still come from byte 1. The result is in milliseconds.
     */
    private long getLapCreationDate() {
        Date sessionTime;

        byte[] data = mRawData.get(1).getRawData();

        int sec = decodeBCD(data[1]);
        int min = decodeBCD(data[7]);
        int hour = decodeBCD(data[8]);

        int day = decodeBCD(data[4]);
        int month = decodeBCD(data[5]) - 1;
        int year = decodeBCD(data[6]) + 2000;

        GregorianCalendar cal = new GregorianCalendar(year, month, day, hour, min, sec);

        sessionTime = cal.getTime();
        long retTime = sessionTime.getTime();
        return retTime;
    }
}
