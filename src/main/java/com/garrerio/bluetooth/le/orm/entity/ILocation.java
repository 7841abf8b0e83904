/*
 * Holds one row of position and workout measurements, stored by ORMLite as a table row and
 * exchanged as JSON. Each annotated field is a column, and the id is generated when the row is
 * inserted. toJson writes every field under the key constants declared at the top, and fromJson
 * reads those same keys back, so the constants are the only contract between the two directions.
 * The created, updated and time values are stored as raw longs in the row. JSON carries the values
 * produced by the InSec accessors, so the two forms of these three fields are not the same
 * numbers.
 */
package com.garrerio.bluetooth.le.orm.entity;

import com.garrerio.bluetooth.le.common.Utils;
import com.j256.ormlite.field.DatabaseField;

import org.json.JSONException;
import org.json.JSONObject;

public class ILocation {

    /**
     * JSON key names shared by toJson and fromJson, so changing a value changes both the output
     * and the accepted input. Lap declares its own copies of the names the two classes share.
     */
    static String LOCATIONPK_KEY = "locationPK";
    static String TRAININGPK_KEY = "trainingPK";
    static String CREATED_KEY = "created";
    static String UPDATED_KEY = "updated";
    static String HACCURACY_KEY = "hAccuracy";
    static String VACCURACY_KEY = "vAccuracy";
    static String LATITUDE_KEY = "latitude";
    static String LONGITUDE_KEY = "longitude";
    static String ALTITUDE_KEY = "altitude";

    static String TIME_KEY = "time";
    static String DISTANCE_KEY = "distance";
    static String CALORIES_KEY = "calories";
    static String SPEED_KEY = "speed";
    static String PACE_KEY = "pace";
    static String OBJECTIVERATIO_KEY = "objectiveRatio";
    static String SPEEDAVG_KEY = "speedAvg";
    static String ASCENT_KEY = "ascent";
    static String DESCENT_KEY = "descent";
    static String STEPS_KEY = "steps";
    static String HEART_KEY = "heart";
    static String POWER_KEY = "power";
    static String CADENCE_KEY = "cadence";

    /**
     * ORMLite assigns this id when the row is created, so a new object holds 0 until it is
     * inserted, unless fromJson copies an id in.
     */
    @DatabaseField(generatedId = true)
    int locationPK;

    /**
     * This is a plain int column with no foreign-key mapping, so the link to a training rests only
     * on this number.
     */
    @DatabaseField
    int trainingPK;

    /**
     * These raw longs are the stored form. JSON uses the InSec accessors below instead.
     */
    @DatabaseField
    long created;

    @DatabaseField
    long updated;

    /**
     * fromJson reads these integer columns with getInt, which drops the fraction of a JSON number,
     * for example 4.9 becomes 4.
     */
    @DatabaseField
    int hAccuracy;

    @DatabaseField
    int vAccuracy;

    /**
     * Altitude is also an int column, so any fraction is lost both when it is set and when it is
     * read from JSON.
     */
    @DatabaseField
    int altitude;

    /**
     * Stored as a long like created and updated, and converted through Utils in the same way for
     * JSON.
     */
    @DatabaseField
    long time;

    @DatabaseField
    double distance;

    @DatabaseField
    double calories;

    @DatabaseField
    double speed;

    /**
     * Pace and steps are ints, unlike the other measurements, so fromJson reads them with getInt.
     */
    @DatabaseField
    int pace;

    @DatabaseField
    double objectiveRatio;

    @DatabaseField
    double speedAvg;

    @DatabaseField
    double ascent;

    @DatabaseField
    double descent;

    @DatabaseField
    int steps;

    @DatabaseField
    double heart;

    @DatabaseField
    double power;

    @DatabaseField
    double cadence;

    /**
     * Latitude and longitude are stored as doubles and are copied to and from JSON unchanged.
     */
    @DatabaseField
    double latitude;

    @DatabaseField
    double longitude;

    public int getLocationPK() {
        return locationPK;
    }

    public void setLocationPK(int locationPK) {
        this.locationPK = locationPK;
    }

    public int getTrainingPK() {
        return trainingPK;
    }

    public void setTrainingPK(int trainingPK) {
        this.trainingPK = trainingPK;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    /**
     * This value is derived, not stored: each call passes the current created field through
     * Utils.fromMiliSecToSec.
     */
    public double getCreatedInSec() {
        return Utils.fromMiliSecToSec(getCreated());
    }

    /**
     * The stored long is whatever Utils.fromSecToMiliSec returns for the given double.
     */
    public void setCreatedInSec(double created) {
        setCreated(Utils.fromSecToMiliSec(created));
    }

    public long getUpdated() {
        return updated;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
    }

    /**
     * Same derivation as getCreatedInSec, applied to the updated field.
     */
    public double getUpdatedInSec() {
        return Utils.fromMiliSecToSec(getUpdated());
    }

    public void setUpdatedInSec(double updated) {
        setUpdated(Utils.fromSecToMiliSec(updated));
    }

    public int gethAccuracy() {
        return hAccuracy;
    }

    public void sethAccuracy(int hAccuracy) {
        this.hAccuracy = hAccuracy;
    }

    public int getvAccuracy() {
        return vAccuracy;
    }

    public void setvAccuracy(int vAccuracy) {
        this.vAccuracy = vAccuracy;
    }

    public int getAltitude() {
        return altitude;
    }

    public void setAltitude(int altitude) {
        this.altitude = altitude;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Same derivation applied to time. toJson and fromJson use this pair rather than the raw long.
     */
    public double getTimeInSec() {
        return Utils.fromMiliSecToSec(getTime());
    }

    public void setTimeInSec(double time) {
        setTime(Utils.fromSecToMiliSec(time));
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getCalories() {
        return calories;
    }

    public void setCalories(double calories) {
        this.calories = calories;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public int getPace() {
        return pace;
    }

    public void setPace(int pace) {
        this.pace = pace;
    }

    public double getObjectiveRatio() {
        return objectiveRatio;
    }

    public void setObjectiveRatio(double objectiveRatio) {
        this.objectiveRatio = objectiveRatio;
    }

    public double getSpeedAvg() {
        return speedAvg;
    }

    public void setSpeedAvg(double speedAvg) {
        this.speedAvg = speedAvg;
    }

    public double getAscent() {
        return ascent;
    }

    public void setAscent(double ascent) {
        this.ascent = ascent;
    }

    public double getDescent() {
        return descent;
    }

    public void setDescent(double descent) {
        this.descent = descent;
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public double getHeart() {
        return heart;
    }

    public void setHeart(double heart) {
        this.heart = heart;
    }

    public double getPower() {
        return power;
    }

    public void setPower(double power) {
        this.power = power;
    }

    public double getCadence() {
        return cadence;
    }

    public void setCadence(double cadence) {
        this.cadence = cadence;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Puts all 22 fields into a new object. JSONObject.put throws JSONException for a NaN or
     * infinite double, so any such measurement aborts the whole conversion.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();

        json.put(ALTITUDE_KEY, getAltitude());
        json.put(ASCENT_KEY, getAscent());
        json.put(CADENCE_KEY, getCadence());
        json.put(CALORIES_KEY, getCalories());
        // The long cast drops any fraction returned by the seconds helper, for example 12.7 is
        // written as 12. A round trip through fromJson therefore cannot restore that part of
        // created, time or updated.
        json.put(CREATED_KEY, (long) getCreatedInSec());
        json.put(DESCENT_KEY, getDescent());
        json.put(DISTANCE_KEY, getDistance());
        json.put(HACCURACY_KEY, gethAccuracy());
        json.put(HEART_KEY, getHeart());
        json.put(LATITUDE_KEY, getLatitude());
        json.put(LOCATIONPK_KEY, getLocationPK());
        json.put(LONGITUDE_KEY, getLongitude());
        json.put(OBJECTIVERATIO_KEY, getObjectiveRatio());
        json.put(PACE_KEY, getPace());
        json.put(POWER_KEY, getPower());
        json.put(SPEEDAVG_KEY, getSpeedAvg());
        json.put(SPEED_KEY, getSpeed());
        json.put(STEPS_KEY, getSteps());
        json.put(TIME_KEY, (long) getTimeInSec());
        json.put(TRAININGPK_KEY, getTrainingPK());
        json.put(UPDATED_KEY, (long) getUpdatedInSec());
        json.put(VACCURACY_KEY, getvAccuracy());

        return json;
    }

    /**
     * Starts from a new object and copies only the keys that are present. An absent key leaves its
     * field at Java's default of 0. A present value that cannot be coerced to the requested type
     * throws JSONException, and the partly filled object is discarded.
     */
    public static ILocation fromJson(JSONObject json) throws JSONException {
        ILocation l = new ILocation();

        if (json.has(ALTITUDE_KEY)) {
            l.setAltitude(json.getInt(ALTITUDE_KEY));
        }
        if (json.has(ASCENT_KEY)) {
            l.setAscent(json.getDouble(ASCENT_KEY));
        }
        if (json.has(CADENCE_KEY)) {
            l.setCadence(json.getDouble(CADENCE_KEY));
        }
        if (json.has(CALORIES_KEY)) {
            l.setCalories(json.getDouble(CALORIES_KEY));
        }
        // created, time and updated are read as doubles and passed to the InSec setters, mirroring
        // how toJson writes them.
        if (json.has(CREATED_KEY)) {
            l.setCreatedInSec(json.getDouble(CREATED_KEY));
        }
        if (json.has(DESCENT_KEY)) {
            l.setDescent(json.getDouble(DESCENT_KEY));
        }
        if (json.has(DISTANCE_KEY)) {
            l.setDistance(json.getDouble(DISTANCE_KEY));
        }
        if (json.has(HACCURACY_KEY)) {
            l.sethAccuracy(json.getInt(HACCURACY_KEY));
        }
        if (json.has(HEART_KEY)) {
            l.setHeart(json.getDouble(HEART_KEY));
        }
        if (json.has(LATITUDE_KEY)) {
            l.setLatitude(json.getDouble(LATITUDE_KEY));
        }
        // Copying locationPK lets the object refer to an existing row. Without this key it stays
        // 0, the same as a new, uninserted object.
        if (json.has(LOCATIONPK_KEY)) {
            l.setLocationPK(json.getInt(LOCATIONPK_KEY));
        }
        if (json.has(LONGITUDE_KEY)) {
            l.setLongitude(json.getDouble(LONGITUDE_KEY));
        }
        if (json.has(OBJECTIVERATIO_KEY)) {
            l.setObjectiveRatio(json.getDouble(OBJECTIVERATIO_KEY));
        }
        if (json.has(PACE_KEY)) {
            l.setPace(json.getInt(PACE_KEY));
        }
        if (json.has(POWER_KEY)) {
            l.setPower(json.getDouble(POWER_KEY));
        }
        if (json.has(SPEEDAVG_KEY)) {
            l.setSpeedAvg(json.getDouble(SPEEDAVG_KEY));
        }
        if (json.has(SPEED_KEY)) {
            l.setSpeed(json.getDouble(SPEED_KEY));
        }
        if (json.has(STEPS_KEY)) {
            l.setSteps(json.getInt(STEPS_KEY));
        }
        if (json.has(TIME_KEY)) {
            l.setTimeInSec(json.getDouble(TIME_KEY));
        }
        // trainingPK is copied only when present, so a JSON object without it gives a row with 0
        // in that column.
        if (json.has(TRAININGPK_KEY)) {
            l.setTrainingPK(json.getInt(TRAININGPK_KEY));
        }
        if (json.has(UPDATED_KEY)) {
            l.setUpdatedInSec(json.getDouble(UPDATED_KEY));
        }
        if (json.has(VACCURACY_KEY)) {
            l.setvAccuracy(json.getInt(VACCURACY_KEY));
        }

        return l;
    }
}
