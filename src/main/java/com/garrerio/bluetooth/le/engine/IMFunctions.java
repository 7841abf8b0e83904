/*
 * Computes workout figures from sensor and location data: heart-rate and power alarm limits for a
 * training zone, the display slots for an activity and sensor mix, ascent and descent from
 * altitudes, min/max/average aggregates, and calorie estimates. Most results come back as small
 * JSONObjects or doubles, while setDisplayContext writes into the object it is given. Location
 * lists are cut into fixed time or distance buckets by sampleLocations, or by sampleLocation for
 * the last bucket only. Each bucket is reduced by getAvgFromLocations, and the calorie and
 * aggregate methods build on these results. The calorie methods read weight, age and sex from the
 * profile held by the IMEngine singleton, so that profile must be set before they run.
 */
package com.garrerio.bluetooth.le.engine;

import android.util.Log;

import com.garrerio.bluetooth.le.orm.entity.ILocation;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-instance state: each method works from its arguments, the static mMinuteIndex and
 * the IMEngine profile, so any instance gives the same results.
 */
public class IMFunctions {

    /**
     * Static, so one value is shared by every instance; setMinuteStartIndex sets it.
     */
    static int mMinuteIndex = 0;

    /**
     * Maps zones 1 to 5 onto 10% bands of hrMax, from 50-60% up to 90-100%, and returns them as
     * hrAlarmMin and hrAlarmMax. Any other zone leaves both factors at 0, so both limits come out
     * as 0. Example: hrMax 190 in zone 3 gives 190*70/100 = 133 and 190*80/100 = 152.
     */
    public JSONObject getHRAlarmForHRMax(int hrMax, int hrZone) {

        float hrMinFactor = 0;
        float hrMaxFactor = 0;

        switch (hrZone) {

            case 1:
                hrMinFactor = 50;
                hrMaxFactor = 60;
                break;
            case 2:
                hrMinFactor = 60;
                hrMaxFactor = 70;
                break;
            case 3:
                hrMinFactor = 70;
                hrMaxFactor = 80;
                break;
            case 4:
                hrMinFactor = 80;
                hrMaxFactor = 90;
                break;
            case 5:
                hrMinFactor = 90;
                hrMaxFactor = 100;
                break;
            default:
                break;
        }

        // The int cast drops any fraction: hrMax 185 in zone 1 gives 92.5, stored as 92, and 111.
        int hrAlarmMin = (int) (hrMax * hrMinFactor / 100.0f);
        int hrAlarmMax = (int) (hrMax * hrMaxFactor / 100.0f);

        JSONObject hrAlarmLimit = new JSONObject();
        try {
            hrAlarmLimit.put("hrAlarmMin", hrAlarmMin);
            hrAlarmLimit.put("hrAlarmMax", hrAlarmMax);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return hrAlarmLimit;
    }

    /**
     * Uses the same scheme as the heart-rate bands, with power bands of 0-50%, 50-75%, 75-90%,
     * 90-105% and 105% upward. The zone 5 upper factor of 10000 puts the ceiling at 100 times
     * powerMax. Zones outside 1 to 5 give 0 for both limits.
     */
    public JSONObject getPowerAlarmForPowerMax(int powerMax, int powerZone) {

        JSONObject object = new JSONObject();
        float powerMinFactor = 0;
        float powerMaxFactor = 0;

        switch (powerZone) {


            case 1:
                powerMinFactor = 00;
                powerMaxFactor = 50;
                break;
            case 2:
                powerMinFactor = 50;
                powerMaxFactor = 75;
                break;
            case 3:
                powerMinFactor = 75;
                powerMaxFactor = 90;
                break;
            case 4:
                powerMinFactor = 90;
                powerMaxFactor = 105;
                break;
            case 5:
                powerMinFactor = 105;
                powerMaxFactor = 10000;
                break;
            default:
                break;
        }

        // Example: powerMax 250 in zone 4 gives 250*90/100 = 225 and 250*105/100 = 262.5,
        // truncated to 262.
        int powerAlarmMin = (int) (powerMax * powerMinFactor / 100.0f);
        int powerAlarmMax = (int) (powerMax * powerMaxFactor / 100.0f);

        try {
            object.put("powerAlarmMin", powerAlarmMin);
            object.put("powerAlarmMax", powerAlarmMax);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    /**
     * Uses the same zone table, arithmetic and JSON keys as getHRAlarmForHRMax, so both methods
     * return equal limits for any input; only the case of the method names differs.
     */
    public JSONObject getHrAlarmForHRMax(int hrMax, int hrZone) {

        JSONObject object = new JSONObject();
        float hrMinFactor = 0;
        float hrMaxFactor = 0;

        switch (hrZone) {

            case 1:
                hrMinFactor = 50;
                hrMaxFactor = 60;
                break;
            case 2:
                hrMinFactor = 60;
                hrMaxFactor = 70;
                break;
            case 3:
                hrMinFactor = 70;
                hrMaxFactor = 80;
                break;
            case 4:
                hrMinFactor = 80;
                hrMaxFactor = 90;
                break;
            case 5:
                hrMinFactor = 90;
                hrMaxFactor = 100;
                break;
            default:
                break;
        }

        int hrAlarmMin = (int) (hrMax * hrMinFactor / 100.0f);
        int hrAlarmMax = (int) (hrMax * hrMaxFactor / 100.0f);

        try {
            object.put("hrAlarmMin", hrAlarmMin);
            object.put("hrAlarmMax", hrAlarmMax);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    /**
     * Fills displayContext with the slots prim1-prim6 and sec1-sec2, chosen from the activity type
     * and the sensor flags in params. The blocks are separate ifs rather than an else chain, so a
     * later put on a key overwrites an earlier one. The four sensor blocks test flags that exclude
     * one another, so at most one of them runs. An activity type that no branch lists leaves the
     * object as it was after the defaults.
     */
    public void setDisplayContext(JSONObject displayContext,JSONObject params){

        try {
            // All six keys are read before any put, so a missing or mistyped key throws
            // JSONException here. The catch below prints it and displayContext is left unchanged.
            int activityType = params.getInt("activityType");
            boolean isSensor = params.getBoolean("isSensor");
            boolean isHeartRate = params.getBoolean("isHeartRate");
            boolean isCombo = params.getBoolean("isCombo");
            boolean isFootpod = params.getBoolean("isFootpod");
            boolean isPower = params.getBoolean("isPower");

            // Defaults are written only when isSensor is false. With isSensor true and a flag mix
            // that no block below matches, such as power together with a combo or footpod,
            // displayContext keeps whatever it held on entry.
            if (!isSensor) {
                //default prims
                displayContext.put("prim1", 1);
                displayContext.put("prim2", 2);
                displayContext.put("prim3", 3);
                displayContext.put("prim4", 4);
                displayContext.put("prim5", 5);
                displayContext.put("prim6", 6);

                //default sec
                displayContext.put("sec1", 0);
                displayContext.put("sec2", 0);

            }

            // heart rate sensor only
            if (isHeartRate && !isCombo && !isFootpod && !isPower) {
                // The same number 11 appears in each block under a different local name; the
                // value, not the name, decides the branch.
                int WorkoutTypeRunTread = 11;

                if (activityType == WorkoutTypeRunTread) {
                    displayContext.put("prim1", 1);
                    displayContext.put("prim2", 2);
                    displayContext.put("prim3", 3);
                    displayContext.put("prim4", 4);
                    displayContext.put("prim5", 5);
                    displayContext.put("prim6", 6);
                    displayContext.put("sec1", 4);
                    displayContext.put("sec2", 0);
                }
                if (activityType == 7 || activityType == 4 || activityType == 6 || activityType == 3 || activityType == 12 || activityType == 9 || activityType == 10 || activityType == 13 || activityType == 5) {
                    displayContext.put("prim1", 3);
                    displayContext.put("prim2", 4);
                    displayContext.put("prim3", 5);
                    displayContext.put("prim4", 6);
                    displayContext.put("prim5", 1);
                    displayContext.put("prim6", 2);
                    displayContext.put("sec1", 0);
                    displayContext.put("sec2", 0);
                }
                // This branch does not write prim6, which keeps its earlier value: 6 from the
                // defaults when isSensor is false.
                if (activityType == 1 || activityType == 14 || activityType == 15 || activityType == 17 || activityType == 2) {
                    displayContext.put("prim1", 1);
                    displayContext.put("prim2", 2);
                    displayContext.put("prim3", 4);
                    displayContext.put("prim4", 3);
                    displayContext.put("prim5", 5);
                    displayContext.put("sec1", 3);
                    displayContext.put("sec2", 7);
                }
            }


            // heart rate with a combo or footpod sensor, no power sensor
            if (isHeartRate && (isCombo || isFootpod) && !isPower) {
                // In this block types 7 and 2 each get their own layout. In the heart-rate-only
                // block, 7 shares the list with 4, 6 and the rest, and 2 shares the list with 1,
                // 14, 15 and 17.
                int WorkoutTypeRunCustom = 11;
                if (activityType == WorkoutTypeRunCustom) {
                    displayContext.put("prim1", 1);
                    displayContext.put("prim2", 2);
                    displayContext.put("prim3", 3);
                    displayContext.put("prim4", 4);
                    displayContext.put("prim5", 5);
                    displayContext.put("prim6", 6);
                    displayContext.put("sec1", 0);
                    displayContext.put("sec2", 0);
                }
                int WorkoutTypeFootpodTread = 7;
                if (activityType == WorkoutTypeFootpodTread) {
                    displayContext.put("prim1", 3);
                    displayContext.put("prim2", 4);
                    displayContext.put("prim3", 2);
                    displayContext.put("prim4", 1);
                    displayContext.put("prim5", 6);
                    displayContext.put("prim6", 5);
                    displayContext.put("sec1", 0);
                    displayContext.put("sec2", 0);
                }
                if (activityType == 4 || activityType == 6 || activityType == 3 || activityType == 12 || activityType == 9 || activityType == 10 || activityType == 13 || activityType == 5) {
                    displayContext.put("prim1", 3);
                    displayContext.put("prim2", 4);
                    displayContext.put("prim3", 5);
                    displayContext.put("prim4", 6);
                    displayContext.put("prim5", 1);
                    displayContext.put("prim6", 2);
                    displayContext.put("sec1", 0);
                    displayContext.put("sec2", 0);
                }
                if (activityType == 2) {
                    displayContext.put("prim1", 1);
                    displayContext.put("prim2", 2);
                    displayContext.put("prim3", 6);
                    displayContext.put("prim4", 3);
                    displayContext.put("prim5", 4);
                    displayContext.put("prim6", 5);
                    displayContext.put("sec1", 3);
                    displayContext.put("sec2", 4);
                }
                if (activityType == 1 || activityType == 14 || activityType == 15 || activityType == 17) {
                    displayContext.put("prim1", 1);
                    displayContext.put("prim2", 2);
                    displayContext.put("prim3", 4);
                    displayContext.put("prim4", 3);
                    displayContext.put("prim5", 5);
                    displayContext.put("prim6", 6);
                    displayContext.put("sec1", 3);
                    displayContext.put("sec2", 2);
                }
            }

            // power sensor without combo or footpod sensor
            if (!isCombo && !isFootpod && isPower) {
                // This block tests neither isHeartRate nor isSensor, so it runs for a power sensor
                // with or without heart rate.
                int WorkoutTypeRunCustom = 11;
                if (activityType == WorkoutTypeRunCustom) {
                    displayContext.put("prim1", 1);
                    displayContext.put("prim2", 2);
                    displayContext.put("prim3", 3);
                    displayContext.put("prim4", 4);
                    displayContext.put("prim5", 5);
                    displayContext.put("prim6", 6);
                    displayContext.put("sec1", 4);
                    displayContext.put("sec2", 5);
                }
                int WorkoutTypeFootpodTread = 7;
                // Here type 7 joins the general list of 4, 6, 3, 12, 9, 10, 13 and 5 instead of
                // having its own layout.
                if (activityType == WorkoutTypeFootpodTread || activityType == 4 || activityType == 6 || activityType == 3 || activityType == 12 || activityType == 9 || activityType == 10 || activityType == 13 || activityType == 5) {
                    displayContext.put("prim1", 3);
                    displayContext.put("prim2", 4);
                    displayContext.put("prim3", 5);
                    displayContext.put("prim4", 6);
                    displayContext.put("prim5", 1);
                    displayContext.put("prim6", 2);
                    displayContext.put("sec1", 0);
                    displayContext.put("sec2", 0);
                }
                if (activityType == 2) {
                    displayContext.put("prim1", 1);
                    displayContext.put("prim2", 2);
                    displayContext.put("prim3", 5);
                    displayContext.put("prim4", 3);
                    displayContext.put("prim5", 4);
                    displayContext.put("prim6", 6);
                    displayContext.put("sec1", 3);
                    displayContext.put("sec2", 4);
                }
                if (activityType == 1 || activityType == 14 || activityType == 15 || activityType == 17) {
                    displayContext.put("prim1", 1);
                    displayContext.put("prim2", 2);
                    displayContext.put("prim3", 4);
                    displayContext.put("prim4", 3);
                    displayContext.put("prim5", 5);
                    displayContext.put("prim6", 6);
                    displayContext.put("sec1", 3);
                    displayContext.put("sec2", 5);
                }
            }

            // combo or footpod sensor only
            if ((isCombo || isFootpod) && !isPower && !isHeartRate) {
                // Runs only when heart rate and power are both absent. Its layouts match the
                // heart-rate-plus-combo block except in sec1 and sec2 for types 11, 7 and 2; for
                // example, type 7 gets sec1 1 and sec2 6 instead of 0 and 0.
                int WorkoutTypeRunCustom = 11;
                if (activityType == WorkoutTypeRunCustom) {
                    displayContext.put("prim1", 1);
                    displayContext.put("prim2", 2);
                    displayContext.put("prim3", 3);
                    displayContext.put("prim4", 4);
                    displayContext.put("prim5", 5);
                    displayContext.put("prim6", 6);
                    displayContext.put("sec1", 4);
                    displayContext.put("sec2", 0);
                }
                int WorkoutTypeFootpodTread = 7;
                if (activityType == WorkoutTypeFootpodTread) {
                    displayContext.put("prim1", 3);
                    displayContext.put("prim2", 4);
                    displayContext.put("prim3", 2);
                    displayContext.put("prim4", 1);
                    displayContext.put("prim5", 6);
                    displayContext.put("prim6", 5);
                    displayContext.put("sec1", 1);
                    displayContext.put("sec2", 6);
                }
                if (activityType == 4 || activityType == 6 || activityType == 3 || activityType == 12 || activityType == 9 || activityType == 10 || activityType == 13 || activityType == 5) {
                    displayContext.put("prim1", 3);
                    displayContext.put("prim2", 4);
                    displayContext.put("prim3", 5);
                    displayContext.put("prim4", 6);
                    displayContext.put("prim5", 1);
                    displayContext.put("prim6", 2);
                    displayContext.put("sec1", 0);
                    displayContext.put("sec2", 0);
                }
                if (activityType == 2) {
                    displayContext.put("prim1", 1);
                    displayContext.put("prim2", 2);
                    displayContext.put("prim3", 6);
                    displayContext.put("prim4", 3);
                    displayContext.put("prim5", 4);
                    displayContext.put("prim6", 5);
                    displayContext.put("sec1", 3);
                    displayContext.put("sec2", 2);
                }
                if (activityType == 1 || activityType == 14 || activityType == 15 || activityType == 17) {
                    displayContext.put("prim1", 1);
                    displayContext.put("prim2", 2);
                    displayContext.put("prim3", 4);
                    displayContext.put("prim4", 3);
                    displayContext.put("prim5", 5);
                    displayContext.put("prim6", 6);
                    displayContext.put("sec1", 3);
                    displayContext.put("sec2", 2);
                }
            }

        } catch (JSONException e) {
            // A JSONException stops the method at that point; puts already made stay in
            // displayContext.
            e.printStackTrace();
        }
    }

    /**
     * True only for activity types 1, 2, 14, 15 and 17; every other value gives false.
     */
    public boolean isGeolocalizedActivity(int activityType) {

        return activityType == 1 || activityType == 14 || activityType == 15 || activityType == 17 || activityType == 2;
    }

    /**
     * Returns 3600 divided by the speed, so a speed in km/h becomes seconds per km: 12 km/h gives
     * 300. The division runs in float and is then widened to double. Zero or negative speeds
     * return 0 instead of dividing.
     */
    public double getPaceFromSpeed(float speed) {

        if (speed > 0) {

            return 3600.0f / speed;
        }

        return 0;
    }

    /**
     * Same conversion as getPaceFromSpeed, but in double precision and truncated to int: 7 km/h
     * gives 514.28..., returned as 514.
     */
    public int speedToPace(double speed) {

        if (speed > 0) {

            return (int) (3600.0 / speed);
        }

        return 0;
    }

    /**
     * Sums rising and falling altitude into ascent and descent. Only fixes with vertical accuracy
     * in (0, 20] are kept. The kept altitudes are smoothed with a five-value moving average, and a
     * change between successive averages counts only if its size is at least 5. With five or fewer
     * kept altitudes no average forms, and both results are 0.
     */
    public JSONObject getAscentFromLocations(ArrayList<ILocation> locations) {

        JSONObject object = new JSONObject();

        double ascent = 0;
        double descent = 0;

        int kVerticalMinimumAccuracy = 20;

        int kCountTotal = 5;
        int kMinDelta = 5;

        int i = 0;
        double averageA = 0.0;
        double delta;

        ArrayList filterAlts = new ArrayList();

        ArrayList averagesVal = new ArrayList();

        int k;
        for (k = 0; k < locations.size(); k++) {

            ILocation location = locations.get(k);

            // A zero or negative vertical accuracy is rejected along with anything above 20.
            if (location.getvAccuracy() <= kVerticalMinimumAccuracy && location.getvAccuracy() > 0) {

                filterAlts.add(new Double(location.getAltitude()));
            }

        }

        // moving average over the last kCountTotal altitudes
        for (k = 0; k < filterAlts.size(); k++) {

            // i always equals k here, so the first average forms at index 5. The window j = i down
            // to i-4 covers five values ending at i. Index 0 never enters a window, and n kept
            // altitudes yield n-5 averages.
            if (i >= kCountTotal) {

                double sumA = 0.0;
                int iCount = 0;

                for (int j = i; j > (i - kCountTotal); j--) {

                    // Elements of the raw list are turned back into doubles through their string
                    // form.
                    sumA += Double.parseDouble(String.valueOf(filterAlts.get(j)));
                    iCount++;
                }

                averageA = sumA / iCount;

                averagesVal.add(averageA);
            }

            i++;

        }


        // This second pass compares each average with the one before it; the first average only
        // seeds lastAverage.
        i = 0;
        double lastAverage = 0.0;

        for (k = 0; k < averagesVal.size(); k++) {

            if (i > 0) {

                delta = Double.parseDouble(String.valueOf(averagesVal.get(k))) - lastAverage;

                if (Math.abs(delta) >= kMinDelta) {

                    if (delta > 0) {

                        ascent += Math.abs(delta);

                    } else {

                        descent += Math.abs(delta);
                    }

                }

                // lastAverage moves on every step, including steps below the threshold, so a slow
                // climb in small steps never adds up. Example: averages 100, 103, 109 give a delta
                // of 3, which is ignored, then a delta of 6, so ascent is 6 rather than 9.
                lastAverage = Double.parseDouble(String.valueOf(averagesVal.get(k)));

            } else {

                lastAverage = Double.parseDouble(String.valueOf(averagesVal.get(k)));
            }

            i++;
        }

        try {
            object.put("ascent", ascent);
            object.put("descent", descent);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    /**
     * Returns avg, min and max of one measurement over a location list. For sampleType 2 or 3 the
     * list is first resampled into 60-second buckets of elapsed time, so the figures describe
     * per-minute distance or calorie deltas. For 1, 6, 7 and 8, the raw speed, heart rate, power
     * or cadence of each location is read, and any other type reads 0. An empty list gives 0 for
     * all three.
     */
    public JSONObject getAggregate(ArrayList<ILocation> locations, int sampleType) {

        JSONObject object = new JSONObject();

        double sample;
        double avg = 0, max = 0, min = 0, sum = 0;

        ArrayList samples;

        if (sampleType == 2 || sampleType == 3) {
            samples = sampleLocations(locations, sampleType, 1, 60, 0);

        } else {
            samples = locations;
        }

        if (samples.size() > 0) {

            int count = 0;

            for (int i = 0; i < samples.size(); i++) {

                if (sampleType != 2 && sampleType != 3) {

                    ILocation location = (ILocation) samples.get(i);

                    switch (sampleType) {

                        case 1:
                            sample = location.getSpeed();
                            break;
                        case 6:
                            sample = location.getHeart();
                            break;
                        case 7:
                            sample = location.getPower();
                            break;
                        case 8:
                            sample = location.getCadence();
                            break;
                        default:
                            sample = 0;
                            break;
                    }

                } else {

                    // sampleLocations fills its list with Double values, which makes this cast
                    // valid for types 2 and 3.
                    sample = (Double) samples.get(i);
                }

                // min is seeded from the first sample and can be 0 or negative. max starts at 0,
                // so it stays 0 when every sample is 0 or less.
                if (sample < min || i == 0) {

                    min = sample;
                }

                if (sample > max) {

                    max = sample;
                }

                // Zero and negative samples are left out of the average but not out of min.
                // Example: heart values 0, 120 and 140 give min 0, max 140 and avg 130.
                if (sample > 0) {

                    sum += sample;
                    count++;
                }
            }

            if (count > 0) {

                avg = sum / count;
            }

        }

        try {
            object.put("avg", avg);
            object.put("min", min);
            object.put("max", max);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    /**
     * Writes the static mMinuteIndex, so the new value is seen through every IMFunctions instance.
     */
    public static void setMinuteStartIndex(int index) {

        mMinuteIndex = index;
    }

    /**
     * Runs the same bucketing as sampleLocations but keeps only the average of the last bucket
     * that closed, or 0 when none closed.
     */
    public double sampleLocation(ArrayList<ILocation> locations, int sampleType, int sampleMode, int timeInterval, int index) {

        double sampleValue = 0;
        double value = 0;
        int rangeEnd = timeInterval;
        int iRangeBegin = 0;
        int iRangeEnd;

        for (int i = index; i < locations.size(); i++) {

            ILocation location = locations.get(i);

            // value is declared outside the loop, so a sampleMode other than 1 or 2 leaves it at
            // 0. It then never passes a positive rangeEnd, and the method returns 0.
            switch (sampleMode) {

                case 1:

                    value = (int) (location.getTime() / 1000.0f);
                    break;

                case 2:

                    value = (int) location.getDistance();
                    break;
            }

            if (value > rangeEnd) {

                int nextRangeBegin = rangeEnd + 1;
                rangeEnd = rangeEnd + timeInterval;

                iRangeEnd = 0;

                if (i > 0) {

                    iRangeEnd = i - 1;
                }

                if (i == (locations.size() - 1)) {

                    iRangeEnd = i;
                }

                // Keeps the range non-empty, as sampleLocations does.
                if (iRangeEnd < iRangeBegin) {
                    iRangeEnd = iRangeBegin;
                }

                // Each closing overwrites sampleValue, so earlier buckets leave no trace in the
                // result.
                sampleValue = getAvgFromLocations(locations, sampleType, iRangeBegin, iRangeEnd);

                iRangeBegin = iRangeEnd + 1;
            }

        }

        return sampleValue;
    }

    /**
     * Cuts locations into consecutive buckets and returns one getAvgFromLocations result per
     * closed bucket, as Doubles. Buckets span timeInterval seconds from getTime()/1000 in
     * sampleMode 1, or timeInterval distance units in sampleMode 2. Values are compared with
     * multiples of timeInterval as they are, not relative to the first location. Example with
     * interval 30 and times 0, 10, 25, 31, 40, 62 s: 31 closes bucket [0..2] and moves the edge to
     * 60. Then 62, the last location, closes [3..5] including itself.
     */
    public ArrayList sampleLocations(ArrayList<ILocation> locations, int sampleType, int sampleMode, int timeInterval, int index) {

        ArrayList samples = new ArrayList();
        double value = 0;

        int rangeEnd = timeInterval;
        int iRangeBegin = 0;
        int iRangeEnd;
        double sampleValue;

        // The loop starts at index, but iRangeBegin starts at 0, so the first bucket still begins
        // at the list's first location.
        for (int i = index; i < locations.size(); i++) {

            ILocation location = locations.get(i);

            switch (sampleMode) {

                case 1:

                    value = (int) (location.getTime() / 1000.0f);
                    break;

                case 2:

                    value = (int) location.getDistance();
                    break;
            }

            // The edge advances by one interval per closing, so a long gap closes buckets at
            // consecutive locations. Example: times 0, 10, 100, 110, 120 with interval 30 give
            // buckets [0..1], [2..2] and [3..4].
            if (value > rangeEnd) {

                int nextRangeBegin = rangeEnd + 1;
                rangeEnd = rangeEnd + timeInterval;

                iRangeEnd = 0;

                // When closings happen at two locations in a row, this bucket shrinks to the
                // single location at iRangeBegin, which getAvgFromLocations treats as a special
                // case.
                if (i > 0) {

                    iRangeEnd = i - 1;
                }

                // The last location joins the bucket it closes. Locations after the last closing
                // that do not pass the next edge are never averaged, so a trailing partial bucket
                // is dropped; times 0, 10, 31, 40 give only [0..1].
                if (i == (locations.size() - 1)) {
                    iRangeEnd = i;
                }

                if (iRangeEnd < iRangeBegin) {
                    iRangeEnd = iRangeBegin;
                }

                sampleValue = getAvgFromLocations(locations, sampleType, iRangeBegin, iRangeEnd);

                // The next bucket starts right after this one, so buckets never overlap.
                iRangeBegin = iRangeEnd + 1;

                samples.add(sampleValue);
            }

        }

        return samples;
    }

    /**
     * Estimates calories from 30-second average speeds, using sampleType 1 in sampleMode 1, looked
     * up against the table from getCaloriesParamsForActivity. The total is then scaled by body
     * weight / 100, and by 0.85 for a profile that is not a man, and floored at 0. An empty sample
     * list returns 0 without reading the profile.
     */
    public double getCaloriesForLocations(ArrayList<ILocation> locations, int activityType) {

        double value, sample = 0;
        double returnCalories = 0;

        JSONObject params = getCaloriesParamsForActivity(activityType);
        // sampleLocations returns a raw list of Doubles, which is assigned here unchecked.
        ArrayList<Double> samples = sampleLocations(locations, 1, 1, 30, 0);

        if (samples.size() == 0) {

            returnCalories = 0;

        } else {

            // Only the last sample is read here, for the log line; the loop below reads every
            // sample again.
            int index = 0;

            if (samples.size() > 1) {
                index = samples.size() - 1;
            }

            sample = samples.get(index);


            Log.v("IMFunctions", "getCaloriesForLocations sample " + sample);

            // If a JSONException is thrown, the empty catch below swallows it. The method then
            // returns the sum reached so far, without the weight or sex scaling.
            try {
                for (int i = 0; i < samples.size(); i++) {

                    sample = samples.get(i);

                    value = sample;

                    Iterator<?> iter;

                    double calories = 0, caloriesLower, caloriesHigher;
                    double sampleCalories = 0;
                    double sampleSpeedDelta;
                    double paramValue;

                    // The lower neighbour starts as a synthetic entry with key "0" and value 0, so
                    // it is never null. The higher neighbour stays null until a table value at or
                    // above the sample turns up.
                    JSONObject paramObjectLower = new JSONObject();
                    paramObjectLower.put("key", "0");
                    paramObjectLower.put("value", 0);

                    JSONObject paramObjectHigher = null;

                    iter = params.keys();

                    // find the closest parameters below and above the sample value
                    while (iter.hasNext()) {

                        String key = (String) iter.next();
                        paramValue = params.getDouble(key);

                        // Neighbours are picked by comparing the sample with each table value, not
                        // with its key; the key is kept only to read that same value back below. A
                        // value equal to the sample qualifies as both lower and higher.
                        if ((paramValue - value) >= 0) {

                            if (paramObjectHigher != null) {

                                if (((paramValue - value) < (paramObjectHigher.getDouble("value") - value))) {

                                    paramObjectHigher = new JSONObject();
                                    paramObjectHigher.put("key", key);
                                    paramObjectHigher.put("value", paramValue);
                                }

                            } else {

                                paramObjectHigher = new JSONObject();
                                paramObjectHigher.put("key", key);
                                paramObjectHigher.put("value", paramValue);
                            }

                        }

                        if ((paramValue - value) <= 0) {

                            if (paramObjectLower != null) {

                                if ((value - paramValue) < (value - paramObjectLower.getDouble("value"))) {

                                    paramObjectLower = new JSONObject();
                                    paramObjectLower.put("key", key);
                                    paramObjectLower.put("value", paramValue);
                                }

                            } else {

                                paramObjectLower = new JSONObject();
                                paramObjectLower.put("key", key);
                                paramObjectLower.put("value", paramValue);
                            }

                        }
                    }

                    // Interpolates linearly between the two neighbours. Example for activity 1 and
                    // a sample of 7.2: lower is 7 and higher is 7.5. The weight is (7.2 - 7) / 0.5
                    // = 0.4, and 0.6 * 7 + 0.4 * 7.5 gives 7.2.
                    if (paramObjectLower != null && paramObjectHigher != null) {

                        caloriesLower = params.getDouble(paramObjectLower.getString("key"));
                        caloriesHigher = params.getDouble(paramObjectHigher.getString("key"));

                        sampleSpeedDelta = paramObjectHigher.getDouble("value") - paramObjectLower.getDouble("value");

                        if (paramObjectLower.getDouble("value") < paramObjectHigher.getDouble("value")) {

                            calories = (value - paramObjectLower.getDouble("value")) / sampleSpeedDelta;
                            sampleCalories = (1 - calories) * caloriesLower + calories * caloriesHigher;

                        } else {

                            // Reached when lower and higher hold the same value, which happens
                            // when the sample equals a table value. The result is sample / value *
                            // value, or 0 when that value is 0.
                            calories = 0.0;

                            if (paramObjectHigher.getDouble("value") != 0) {
                                calories = (value / paramObjectHigher.getDouble("value"));
                            }

                            sampleCalories = calories * caloriesHigher;
                        }

                    }

                    // A sample above every table value has no higher neighbour and is scaled from
                    // the largest value below it.
                    if (paramObjectLower != null && paramObjectHigher == null) {

                        caloriesLower = params.getDouble(paramObjectLower.getString("key"));

                        calories = 0.0;

                        if (paramObjectLower.getDouble("value") != 0) {
                            calories = (value / paramObjectLower.getDouble("value"));
                        }

                        sampleCalories = calories * caloriesLower;
                    }

                    if (paramObjectLower == null && paramObjectHigher != null) {

                        caloriesHigher = params.getDouble(paramObjectHigher.getString("key"));
                        calories = 0.0;

                        if (paramObjectHigher.getDouble("value") != 0) {
                            calories = (value / paramObjectHigher.getDouble("value"));
                        }

                        sampleCalories = calories * caloriesHigher;
                    }

                    returnCalories += sampleCalories;
                }

                // Example: a summed 50 with a weight of 70 gives 50 * 0.7 = 35, then 29.75 after
                // the 0.85 factor for a profile that is not a man.
                returnCalories *= (IMEngine.getInstance().setting.getProfile().getWeight() / 100.0);

                Log.v("IMFunctions", "getCaloriesForLocations returnCalories " + returnCalories);

                if (!IMEngine.getInstance().setting.getProfile().isMan()) {
                    returnCalories *= 0.85f;
                }

                if (returnCalories < 0) {
                    returnCalories = 0;
                }

            } catch (JSONException e) {
            }

        }

        return returnCalories;
    }

    /**
     * Builds the lookup table used by getCaloriesForLocations. Every table has "0" mapped to 0.
     * Activity 1 adds keys "1" to "30", activities 2 and 7 add six keys from "16" to "32", and any
     * other activity keeps only the zero entry.
     */
    public JSONObject getCaloriesParamsForActivity(int activityType) {

        JSONObject params = new JSONObject();

        try {

            // With only this entry, every positive sample has no higher neighbour and scales from
            // 0, so it contributes 0 calories.
            params.put("0", 0);

            if (activityType == 1) {

                params.put("1", 1);
                params.put("2", 3);
                params.put("3", 5);
                params.put("4", 6.5);
                params.put("5", 7);
                params.put("6", 7);
                params.put("7", 7.5);
                params.put("8", 8);
                params.put("9", 8.5);
                params.put("10", 9);
                params.put("11", 10);
                params.put("12", 10.5);
                params.put("13", 11.5);
                params.put("14", 12.5);
                params.put("15", 13.5);
                params.put("16", 15);
                params.put("17", 16);
                params.put("18", 17.5);
                params.put("19", 19);
                params.put("20", 20.5);
                params.put("21", 22.5);
                params.put("22", 24);
                params.put("23", 26);
                params.put("24", 28);
                params.put("25", 30);
                params.put("26", 32);
                params.put("27", 34.5);
                params.put("28", 36.5);
                params.put("29", 39);
                params.put("30", 42.5);

            }

            if (activityType == 2 || activityType == 7) {

                params.put("16", 3.35);
                params.put("19", 5.05);
                params.put("22", 6.70);
                params.put("25", 8.40);
                params.put("30", 10.05);
                params.put("32", 13.4);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return params;
    }

    /**
     * Adds 1.163 * average power / 120 for each 30-second power bucket (sampleType 7). Example:
     * one bucket averaging 200 gives 1.163 * 200 / 120, about 1.938. No profile data is used.
     */
    public double getPowerCaloriesForLocation(ArrayList<ILocation> locations) {

        double value = 0;
        double returnCalories = 0;

        ArrayList<Double> samples = sampleLocations(locations, 7, 1, 30, 0);

        Log.v("IMFunctions", "Power samples  " + samples);

        if (samples.size() == 0) {

            returnCalories = 0;

        } else {

            int index = 0;

            if (samples.size() > 1) {

                index = samples.size() - 1;
            }

            for (int i = 0; i < samples.size(); i++) {

                value = samples.get(i);

                returnCalories += (1.163 * value * (1.0 / 120.0));

                Log.d("calorie", String.valueOf(returnCalories));

            }

            if (returnCalories < 0) {
                returnCalories = 0;
            }
        }

        return returnCalories;
    }

    /**
     * Sums getHeartCalories over 30-second heart-rate buckets (sampleType 6). Weight and age are
     * read from the IMEngine profile once, before sampling. The sex flag is read again for each
     * bucket.
     */
    public double getHeartCaloriesForLocation(ArrayList<ILocation> locations) {

        double value;
        double returnCalories = 0;

        double weight = IMEngine.getInstance().setting.getProfile().getWeight();
        double age = IMEngine.getInstance().setting.getProfile().getAge();

        ArrayList<Double> samples = sampleLocations(locations, 6, 1, 30, 0);

        Log.v("IMFunctions", "Heart samples  " + samples);

        if (samples.size() == 0) {

            returnCalories = 0;

        } else {

            int index = 0;

            if (samples.size() > 1) {

                index = samples.size() - 1;
            }

            for (int i = 0; i < samples.size(); i++) {

                value = samples.get(i);

                returnCalories += getHeartCalories(value, age, weight, IMEngine.getInstance().setting.getProfile().isMan());
            }

            Log.v("calorie", "getHeartCaloriesForLocation returnCalories " + String.valueOf(returnCalories));

            if (returnCalories < 0) {
                returnCalories = 0;
            }

        }

        return returnCalories;
    }

    /**
     * Applies one of two linear formulas in heart rate, weight and age, chosen by sex. The result
     * is divided by 4.184, the kilojoule-to-kilocalorie factor, then multiplied by 60 / 120, which
     * halves it to match the 30-second buckets it is fed. Example: a man with hr 150, weight 80
     * and age 30 gives -55.0969 + 94.635 + 15.904 + 6.051 = 61.4931; divided by 4.184 that is
     * about 14.697, halved about 7.35.
     */
    public double getHeartCalories(double hr, double age, double weight, boolean man) {

        double cal = 0.0;

        if (man) {

            cal = -55.0969 + (0.6309 * hr) + (0.1988 * weight) + (0.2017 * age);

        } else {

            cal = -20.4022 + (0.4472 * hr) - (0.1263 * weight) + (0.074 * age);
        }

        cal /= 4.184;
        cal *= 60;
        cal *= (1.0 / 120.0);

        // Low heart rates drive the formula negative and return 0. A man with hr 40, weight 80 and
        // age 30 gives about -7.9 before scaling.
        if (cal < 0) {
            cal = 0;
        }

        return cal;
    }

    /**
     * get the distance between two points (latitude-longitude) in meters
     *
     * @param firstLatitude    latitude point A
     * @param firstLongitude    longitude point A
     * @param secondLatitude   latitude point B
     * @param secondLongitude  longitude point B
     * @return the distance in meters
     */
    public double distanceBetween(double firstLatitude, double firstLongitude, double secondLatitude, double secondLongitude) {

        // Applies the haversine formula on a sphere. Example: one degree of latitude along a
        // meridian gives about 6378140 * 0.0174533, roughly 111,320 m.
        double la1, lo1, la2, lo2;

        la1 = degreesToRadian(firstLatitude);
        lo1 = degreesToRadian(firstLongitude);
        la2 = degreesToRadian(secondLatitude);
        lo2 = degreesToRadian(secondLongitude);

        // Negating both longitudes flips only the sign of their difference, which the squared sine
        // below removes, so the distance is the same as without it.
        lo1 *= -1;
        lo2 *= -1;

        lo2 = lo2 - lo1;

        double dln1 = lo2;
        double dla1 = la2 - la1;

        double a = Math.pow(Math.sin(dla1 / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dln1 / 2), 2);

        // atan2 of the square roots of a and 1 - a gives the central angle; equal points give a =
        // 0 and a distance of 0.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

        // The equatorial radius is used at every latitude, so distances come out slightly larger
        // than with a mean Earth radius.
        double mEarthRadius = 6378.14 * 1000; // meters

        double d = mEarthRadius * c;

        return d;
    }

    /**
     * convert degrees to radian
     *
     * @param degrees value in degrees to be converter
     * @return radian value
     */
    public double degreesToRadian(double degrees) {

        // Math.PI is narrowed to float first, so the conversion uses single-precision pi
        // (3.1415927...) and can differ from Math.toRadians in the last digits.
        double radian = ((float) Math.PI * degrees) / 180;

        return radian;
    }

    /**
     * Reduces locations[beginIndex..endIndex], both bounds inclusive and both required to be valid
     * indexes, to one number chosen by sampleType. Type 1 gives speed over the span, 5 the
     * matching pace, 2 and 3 the change in distance or calories, and 4 the elapsed seconds. Types
     * 6, 7 and 8 give the mean of positive heart, power or cadence values. Any other type returns
     * 0. The list is raw, and each element is cast to ILocation.
     */
    public double getAvgFromLocations(ArrayList locations, int sampleType, int beginIndex, int endIndex) {

        double returnAvg = 0.0;

        double deltaDistance;
        double deltaTime;
        double speedValue;
        double deltaCalories;

        ILocation startLocation = (ILocation) locations.get(beginIndex);

        ILocation endLocation = (ILocation) locations.get(endIndex);

        if (sampleType == 1) {

            deltaDistance = endLocation.getDistance() - startLocation.getDistance();

            // Example: distance 0 to 150 and time 0 to 30000 give a deltaTime of 30, and 150 / 30
            // * 3600 / 1000 = 18.
            deltaTime = (endLocation.getTime() - startLocation.getTime()) / 1000.0f;

            returnAvg = getSpeedForDistance(deltaDistance, deltaTime);

            // A single-location range has no span to divide, so that location's stored speed is
            // used instead.
            if (beginIndex == endIndex) {

                returnAvg = startLocation.getSpeed();
            }

        }

        if (sampleType == 5) {

            deltaDistance = endLocation.getDistance() - startLocation.getDistance();

            deltaTime = (endLocation.getTime() - startLocation.getTime()) / 1000.0f;

            speedValue = getSpeedForDistance(deltaDistance, deltaTime);

            returnAvg = getPaceFromSpeed((float) speedValue);

            // As with speed, a single-location range takes its pace from the location's stored
            // speed.
            if (beginIndex == endIndex) {

                returnAvg = getPaceFromSpeed((float) startLocation.getSpeed());
            }
        }

        if (sampleType == 3) {

            deltaCalories = endLocation.getCalories() - startLocation.getCalories();

            returnAvg = deltaCalories;

            // For a single-location range the delta is taken against the next location, or against
            // the previous one when this is the list's last location. A list of one location
            // returns its total calories.
            if (beginIndex == endIndex) {

                if (locations.size() > 1) {

                    if (beginIndex < (locations.size() - 1)) {

                        endLocation = (ILocation) locations.get(beginIndex + 1);
                        deltaCalories = endLocation.getCalories() - startLocation.getCalories();

                    } else {

                        startLocation = (ILocation) locations.get(beginIndex - 1);

                        deltaCalories = endLocation.getCalories() - startLocation.getCalories();
                    }

                    returnAvg = deltaCalories;

                } else {

                    returnAvg = startLocation.getCalories();
                }
            }

        }

        // No single-location rule here: equal indexes give 0 elapsed seconds.
        if (sampleType == 4) {

            deltaTime = (endLocation.getTime() - startLocation.getTime()) / 1000.0f;

            returnAvg = deltaTime;
        }

        if (sampleType == 2) {

            deltaDistance = endLocation.getDistance() - startLocation.getDistance();

            returnAvg = deltaDistance;

            // Distance follows the same neighbour rule as calories above, and a list of one
            // location returns its total distance.
            if (beginIndex == endIndex) {

                if (locations.size() > 1) {

                    if (beginIndex < (locations.size() - 1)) {

                        endLocation = (ILocation) locations.get(beginIndex + 1);
                        deltaDistance = endLocation.getDistance() - startLocation.getDistance();

                    } else {

                        startLocation = (ILocation) locations.get(beginIndex - 1);

                        deltaDistance = endLocation.getDistance() - startLocation.getDistance();
                    }

                    returnAvg = deltaDistance;

                } else {

                    returnAvg = startLocation.getDistance();
                }
            }
        }

        if (sampleType == 6 || sampleType == 7 || sampleType == 8) {

            double sample, sample2;

            int count = 0;

            sample = 0;
            sample2 = 0;

            // average of the positive values in the range
            for (int beginCounter = beginIndex; beginCounter <= endIndex; beginCounter++) {

                startLocation = (ILocation) locations.get(beginCounter);

                if (sampleType == 6) {

                    sample = startLocation.getHeart();

                    if (sample > 0) {

                        sample2 += sample;
                        count++;
                    }
                }

                if (sampleType == 7) {

                    sample = startLocation.getPower();

                    if (sample > 0) {
                        sample2 += sample;
                        count++;
                    }

                }

                if (sampleType == 8) {

                    sample = startLocation.getCadence();

                    if (sample > 0) {
                        sample2 += sample;
                        count++;
                    }

                }

            }

            // If no location in the range has a positive value the result is 0; heart values 0,
            // 130 and 150 average to 140.
            if (count > 0) {

                returnAvg = sample2 / count;

            } else {

                returnAvg = 0;
            }

        }

        return returnAvg;
    }

    /**
     * Returns distance over time, times 3600 / 1000, so metres and seconds give km/h: 1000 m in
     * 200 s gives 5 * 3600 / 1000 = 18. A time of 0 or less returns 0.
     */
    public double getSpeedForDistance(double distance, double time) {

        double returnSpeed;

        if (time > 0) {

            returnSpeed = (distance / time) * 60 * 60 / 1000;

        } else {

            returnSpeed = 0.0;
        }

        return returnSpeed;
    }

}
