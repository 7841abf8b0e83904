/*
 * Holds one row of a timestamp, elapsed time, distance, elevation, heart, cadence and position
 * values, stored through ORMLite and converted to and from JSON. It follows ILocation's layout
 * with fewer fields: a generated id, a plain int trainingPK, long time values that also have a
 * second form through Utils, and toJson and fromJson working from the key constants below.
 */
package com.garrerio.bluetooth.le.orm.entity;

import com.garrerio.bluetooth.le.common.Utils;
import com.j256.ormlite.field.DatabaseField;

import org.json.JSONException;
import org.json.JSONObject;

public class Lap {

    /**
     * These keys repeat some of ILocation's strings but are separate fields, so changing a key in
     * one class leaves the other's JSON unchanged.
     */
    static String LAPPK_KEY = "lapPK";
    static String TRAININGPK_KEY = "trainingPK";
    static String CREATED_KEY = "created";
    static String LATITUDE_KEY = "latitude";
    static String LONGITUDE_KEY = "longitude";
    static String TIME_KEY = "time";
    static String DISTANCE_KEY = "distance";
    static String ASCENT_KEY = "ascent";
    static String DESCENT_KEY = "descent";
    static String HEART_KEY = "heart";
    static String CADENCE_KEY = "cadence";

    /**
     * ORMLite fills this in when the row is created. Until then it is 0, unless fromJson supplied
     * a value.
     */
    @DatabaseField(generatedId = true)
    int lapPK;

    /**
     * This is a plain int column with no foreign-key mapping, so nothing checks that the number
     * matches a training row.
     */
    @DatabaseField
    int trainingPK;

    /**
     * The raw long stored in the column. The InSec pair below passes it through Utils for JSON.
     */
    @DatabaseField
    long created;

    @DatabaseField
    long time;

    @DatabaseField
    double distance;

    @DatabaseField
    double ascent;

    @DatabaseField
    double descent;

    @DatabaseField
    double heart;

    @DatabaseField
    double cadence;

    @DatabaseField
    double latitude;

    @DatabaseField
    double longitude;

    public int getLapPK() {
        return lapPK;
    }

    public void setLapPK(int lapPK) {
        this.lapPK = lapPK;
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
     * Recomputed from the stored created value on each call.
     */
    public double getCreatedInSec() {
        return Utils.fromMiliSecToSec(getCreated());
    }

    public void setCreatedInSec(double created) {
        setCreated(Utils.fromSecToMiliSec(created));
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Recomputed from the stored time value on each call. toJson uses this rather than the raw
     * long.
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

    public double getHeart() {
        return heart;
    }

    public void setHeart(double heart) {
        this.heart = heart;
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
     * Writes all 11 fields. JSONObject.put throws JSONException if any double is NaN or infinite.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();

        json.put(ASCENT_KEY, getAscent());
        json.put(CADENCE_KEY, getCadence());
        // The long cast drops any fraction of the seconds value, for example 12.7 becomes 12. The
        // same applies to time below.
        json.put(CREATED_KEY, (long) getCreatedInSec());
        json.put(DESCENT_KEY, getDescent());
        json.put(DISTANCE_KEY, getDistance());
        json.put(HEART_KEY, getHeart());
        json.put(LATITUDE_KEY, getLatitude());
        json.put(LAPPK_KEY, getLapPK());
        json.put(LONGITUDE_KEY, getLongitude());
        json.put(TIME_KEY, (long) getTimeInSec());
        json.put(TRAININGPK_KEY, getTrainingPK());

        return json;
    }

    /**
     * Copies only the keys that are present, so missing ones leave fields at 0. A value that
     * cannot be coerced to the requested type throws JSONException.
     */
    public static Lap fromJson(JSONObject json) throws JSONException {
        Lap l = new Lap();

        if (json.has(ASCENT_KEY)) {
            l.setAscent(json.getDouble(ASCENT_KEY));
        }
        if (json.has(CADENCE_KEY)) {
            l.setCadence(json.getDouble(CADENCE_KEY));
        }
        // Read as a double and stored through setCreatedInSec, so the column gets whatever
        // Utils.fromSecToMiliSec returns.
        if (json.has(CREATED_KEY)) {
            l.setCreatedInSec(json.getDouble(CREATED_KEY));
        }
        if (json.has(DESCENT_KEY)) {
            l.setDescent(json.getDouble(DESCENT_KEY));
        }
        if (json.has(DISTANCE_KEY)) {
            l.setDistance(json.getDouble(DISTANCE_KEY));
        }
        if (json.has(HEART_KEY)) {
            l.setHeart(json.getDouble(HEART_KEY));
        }
        if (json.has(LATITUDE_KEY)) {
            l.setLatitude(json.getDouble(LATITUDE_KEY));
        }
        // getInt drops a fraction here, for example 7.5 gives lapPK 7.
        if (json.has(LAPPK_KEY)) {
            l.setLapPK(json.getInt(LAPPK_KEY));
        }
        if (json.has(LONGITUDE_KEY)) {
            l.setLongitude(json.getDouble(LONGITUDE_KEY));
        }
        // Read as a double and stored through setTimeInSec, mirroring the conversion toJson
        // applies.
        if (json.has(TIME_KEY)) {
            l.setTimeInSec(json.getDouble(TIME_KEY));
        }
        if (json.has(TRAININGPK_KEY)) {
            l.setTrainingPK(json.getInt(TRAININGPK_KEY));
        }

        return l;
    }
}
