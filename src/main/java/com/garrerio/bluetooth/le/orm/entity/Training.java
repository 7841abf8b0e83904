/*
 * Holds one training session as an ORMLite-mapped row of summary statistics and converts it to and
 * from JSON. Each annotated field becomes a column, and the accessors store times in milliseconds
 * while the ...InSec variants convert through Utils. toJson writes every field under the static
 * key names, with times as whole seconds and booleans as 1 or 0. When it is given a context,
 * toJson also loads the training's locations and laps from the database and nests them. fromJson
 * reads whichever keys are present and, with a context, saves the child locations and laps under
 * the new training's key. getTrainings looks up stored rows by trainingID.
 */
package com.garrerio.bluetooth.le.orm.entity;

import android.content.Context;

import com.garrerio.bluetooth.le.common.Utils;
import com.garrerio.bluetooth.le.orm.DatabaseHelper;
import com.garrerio.bluetooth.le.util.Optional;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Training {

    /**
     * These names are shared by toJson and fromJson, so renaming one changes both directions
     * together. They are static but not final, so any code in the package can reassign them at
     * runtime. getTrainings also uses TRAININGID_KEY as a column name, which works only because
     * its value matches the field name trainingID.
     */
    static String TRAININGPK_KEY = "trainingPK";
    static String TRAININGID_KEY = "trainingID";
    static String PROFILEPK_KEY = "profilePK";
    static String CREATED_KEY = "created";
    static String UPDATED_KEY = "updated";
    /**
     * The JSON names for trainingType and activityType are "type" and "activity", not the field
     * names, so JSON keys cannot be assumed to equal column names.
     */
    static String TRAININGTYPE_KEY = "type";
    static String ACTIVITYTYPE_KEY = "activity";
    static String HACCURACYAVG_KEY = "hAccuracyAvg";
    static String VACCURACYAVG_KEY = "vAccuracyAvg";
    static String OBJECTIVE_KEY = "objective";
    static String TIME_KEY = "time";
    static String DISTANCE_KEY = "distance";
    static String DISTANCEAVERAGE_KEY = "distanceAvg";
    static String DISTANCEMIN_KEY = "distanceMin";
    static String DISTANCEMAX_KEY = "distanceMax";
    static String CALORIES_KEY = "calories";
    static String SPEEDAVG_KEY = "speedAvg";
    static String PACEAVG_KEY = "paceAvg";
    static String PACE_KEY = "pace";
    static String OBJECTIVERATIO_KEY = "objectiveRatio";
    static String LOCATIONCOUNT_KEY = "locationCount";
    static String STARTDATETIME_KEY = "startDateTime";
    static String ENDDATETIME_KEY = "endDateTime";
    static String SPEEDMIN_KEY = "speedMin";
    static String SPEEDMAX_KEY = "speedMax";
    static String STARTALTITUDE_KEY = "startAltitude";
    static String ENDALTITUDE_KEY = "endAltitude";
    static String ASCENT_KEY = "ascent";
    static String DESCENT_KEY = "descent";
    static String STEPS_KEY = "steps";
    static String ISFAKE_KEY = "isFake";
    static String CALORIEAVG_KEY = "calorieAvg";
    static String CALORIEMIN_KEY = "calorieMin";
    static String CALORIEMAX_KEY = "calorieMax";
    static String HEARTAVG_KEY = "heartAvg";
    static String HEARTMIN_KEY = "heartMin";
    static String HEARTMAX_KEY = "heartMax";
    static String POWERAVG_KEY = "powerAvg";
    static String POWERMIN_KEY = "powerMin";
    static String POWERMAX_KEY = "powerMax";
    static String CADENCEAVG_KEY = "cadenceAvg";
    static String CADENCEMIN_KEY = "cadenceMin";
    static String CADENCEMAX_KEY = "cadenceMax";
    static String ISGEOLOCALIZED_KEY = "isGeolocalized";
    static String WEATHER_KEY = "weather";
    static String TITLE_KEY = "title";
    static String DESCRIPTION_KEY = "description";
    static String HEART_KEY = "heart";
    static String POWER_KEY = "power";
    static String CADENCE_KEY = "cadence";

    /**
     * toJson writes the child arrays under LOCATIONS_KEY and LAPS_KEY. fromJson reads them only
     * from TRAINING_LOCATIONS_KEY and TRAINING_LAPS_KEY, so input meant for fromJson must use the
     * second pair.
     */
    static String LOCATIONS_KEY = "locations";
    static String TRAINING_LOCATIONS_KEY = "trainingLocations";
    static String LAPS_KEY = "laps";
    static String TRAINING_LAPS_KEY = "trainingLaps";

    /**
     * toJson always writes an empty string under this key, and fromJson never reads it.
     */
    static String ZONES_KEY = "zones";

    /**
     * Only toJson uses this key, filling it with the device's default zone ID at the moment of the
     * call. The zone is not stored in the database and fromJson does not read it.
     */
    static String TIMEZONE_KEY = "timezone";

    /**
     * This is the ORMLite id column. Each new instance draws a value from 0 up to
     * Integer.MAX_VALUE - 1: Math.random() is in [0, 1), so a draw of 0.5 gives
     * floor(1073741823.5) = 1073741823. fromJson replaces it when the JSON carries trainingPK.
     * Child locations and laps are linked to the training by this value.
     */
    @DatabaseField(id = true)
    int trainingPK = (int) Math.floor(Math.random() * Integer.MAX_VALUE);

    /**
     * This is a separate identifier from the primary key and defaults to 0. getTrainings searches
     * on this column, not on trainingPK.
     */
    @DatabaseField
    int trainingID = 0;

    /**
     * New instances point at profile 1 unless a setter or fromJson changes it.
     */
    @DatabaseField
    int profilePK = 1;

    /**
     * Stored in milliseconds. getCreatedInSec and setCreatedInSec convert through Utils, and
     * toJson exposes only the seconds form.
     */
    @DatabaseField
    long created = 0;

    @DatabaseField
    long updated = 0;

    @DatabaseField
    int trainingType = 1;

    @DatabaseField
    int activityType = 1;

    @DatabaseField
    int hAccuracyAvg = 0;

    @DatabaseField
    int vAccuracyAvg = 0;

    @DatabaseField
    int objective = 0;

    /**
     * Stored in milliseconds and read through getTimeInMiliSec and getTimeInSec rather than a
     * plain getTime accessor.
     */
    @DatabaseField
    long time = 0;

    @DatabaseField
    double distance = 0;

    @DatabaseField
    double distanceAvg = 0;

    @DatabaseField
    double distanceMin = 0;

    @DatabaseField
    double distanceMax = 0;

    /**
     * Kept as a double in the entity, but toJson writes it cast to int and fromJson reads it
     * through an int cast. Any fractional part is lost in both directions.
     */
    @DatabaseField
    double calories = 0;

    @DatabaseField
    double speedAvg = 0;

    @DatabaseField
    int paceAvg = 0;

    @DatabaseField
    int pace = 0;

    @DatabaseField
    double objectiveRatio = 0;

    @DatabaseField
    int locationCount = 0;

    /**
     * Milliseconds, like created. toJson writes it as whole seconds after the Utils conversion.
     */
    @DatabaseField
    long startDateTime = 0;

    @DatabaseField
    long endDateTime = 0;

    @DatabaseField
    double speedMin = 0;

    @DatabaseField
    double speedMax = 0;

    /**
     * Defaults to -999 rather than 0, and toJson writes -999 unchanged if it was never set.
     * endAltitude below uses the same default.
     */
    @DatabaseField
    int startAltitude = -999;

    @DatabaseField
    int endAltitude = -999;

    @DatabaseField
    double ascent = 0;

    @DatabaseField
    double descent = 0;

    @DatabaseField
    int steps = 0;

    /**
     * Exchanged with JSON as the number 1 or 0 rather than a JSON boolean. isGeolocalized uses the
     * same encoding.
     */
    @DatabaseField
    boolean isFake = false;

    @DatabaseField
    double calorieAvg = 0;

    @DatabaseField
    double calorieMin = 0;

    @DatabaseField
    double calorieMax = 0;

    @DatabaseField
    double heartAvg = 0;

    @DatabaseField
    double heartMin = 0;

    @DatabaseField
    double heartMax = 0;

    @DatabaseField
    double powerAvg = 0;

    @DatabaseField
    double powerMin = 0;

    @DatabaseField
    double powerMax = 0;

    @DatabaseField
    double cadenceAvg = 0;

    @DatabaseField
    double cadenceMin = 0;

    @DatabaseField
    double cadenceMax = 0;

    @DatabaseField
    boolean isGeolocalized = false;

    /**
     * The text fields default to an empty string, so toJson writes "" rather than omitting the key
     * when they are unset.
     */
    @DatabaseField
    String weather = "";

    @DatabaseField
    String title = "";

    @DatabaseField
    String description = "";

    @DatabaseField
    double heart = 0;

    @DatabaseField
    double power = 0;

    @DatabaseField
    double cadence = 0;

    // Not persisted
    double speed;
    /**
     * Like speed, this is not a column, so its value is lost when a training is reloaded from the
     * database. toJson does not include it either.
     */
    int altitude;


    /**
     * Not persisted, and no shown code assigns it. toJson ignores its value and writes an empty
     * string under ZONES_KEY.
     */
    String zones;

    public int getTrainingPK() {
        return this.trainingPK;
    }

    public void setTrainingPK(int pk) {
        this.trainingPK = pk;
    }

    public int getProfilePK() {
        return this.profilePK;
    }

    public void setProfilePK(int pk) {
        this.profilePK = pk;
    }

    public long getCreated() {
        return this.created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    /**
     * Returns the millisecond field converted by Utils as a double, so any fractional second
     * survives until toJson casts it to long.
     */
    public double getCreatedInSec() {
        return Utils.fromMiliSecToSec(this.getCreated());
    }

    /**
     * Converts seconds back to the long millisecond field through Utils. Whatever precision that
     * conversion drops is lost before storage.
     */
    public void setCreatedInSec(double created) {
        this.setCreated(Utils.fromSecToMiliSec(created));
    }

    public long getUpdated() {
        return this.updated;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
    }

    public double getUpdatedInSec() {
        return Utils.fromMiliSecToSec(this.getUpdated());
    }

    public void setUpdatedInSec(double updated) {
        this.setUpdated(Utils.fromSecToMiliSec(updated));
    }

    public int getTrainingType() {
        return this.trainingType;
    }

    public void setTrainingType(int type) {
        this.trainingType = type;
    }

    public int gethAccuracyAvg() {
        return this.hAccuracyAvg;
    }

    public void sethAccuracyAvg(int hAccuracyAvg) {
        this.hAccuracyAvg = hAccuracyAvg;
    }

    public int getvAccuracyAvg() {
        return this.vAccuracyAvg;
    }

    public void setvAccuracyAvg(int vAccuracyAvg) {
        this.vAccuracyAvg = vAccuracyAvg;
    }

    public int getObjective() {
        return this.objective;
    }

    public void setObjective(int objective) {
        this.objective = objective;
    }

    public double getDistance() {
        return this.distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getCalories() {
        return this.calories;
    }

    public void setCalories(double calories) {
        this.calories = calories;
    }

    public double getSpeedAvg() {
        return this.speedAvg;
    }

    public void setSpeedAvg(double speedAvg) {
        this.speedAvg = speedAvg;
    }

    public int getPaceAvg() {
        return this.paceAvg;
    }

    public void setPaceAvg(int paceAvg) {
        this.paceAvg = paceAvg;
    }

    public double getObjectiveRatio() {
        return this.objectiveRatio;
    }

    public void setObjectiveRatio(double objectiveRatio) {
        this.objectiveRatio = objectiveRatio;
    }

    public int getLocationCount() {
        return this.locationCount;
    }

    public void setLocationCount(int locationCount) {
        this.locationCount = locationCount;
    }

    public long getStartDateTime() {
        return this.startDateTime;
    }

    public void setStartDateTime(long startDateTime) {
        this.startDateTime = startDateTime;
    }

    /**
     * Same seconds view as getCreatedInSec, applied to the start timestamp. fromJson fills the
     * field through the matching setter.
     */
    public double getStartDateTimeInSec() {
        return Utils.fromMiliSecToSec(this.getStartDateTime());
    }

    public void setStartDateTimeInSec(double startDateTime) {
        this.setStartDateTime(Utils.fromSecToMiliSec(startDateTime));
    }

    public long getEndDateTime() {
        return this.endDateTime;
    }

    public void setEndDateTime(long endDateTime) {
        this.endDateTime = endDateTime;
    }

    public double getEndDateTimeInSec() {
        return Utils.fromMiliSecToSec(this.getEndDateTime());
    }

    public void setEndDateTimeInSec(double endDateTime) {
        this.setEndDateTime(Utils.fromSecToMiliSec(endDateTime));
    }

    public double getSpeedMin() {
        return this.speedMin;
    }

    public void setSpeedMin(double speedMin) {
        this.speedMin = speedMin;
    }

    public double getSpeedMax() {
        return this.speedMax;
    }

    public void setSpeedMax(double speedMax) {
        this.speedMax = speedMax;
    }

    public int getActivityType() {
        return this.activityType;
    }

    public void setActivityType(int activityType) {
        this.activityType = activityType;
    }

    public int getStartAltitude() {
        return this.startAltitude;
    }

    public void setStartAltitude(int startAltitude) {
        this.startAltitude = startAltitude;
    }

    public int getEndAltitude() {
        return this.endAltitude;
    }

    public void setEndAltitude(int endAltitude) {
        this.endAltitude = endAltitude;
    }

    public double getAscent() {
        return this.ascent;
    }

    public void setAscent(double ascent) {
        this.ascent = ascent;
    }

    public double getDescent() {
        return this.descent;
    }

    public void setDescent(double descent) {
        this.descent = descent;
    }

    public int getSteps() {
        return this.steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public boolean isFake() {
        return this.isFake;
    }

    public void setFake(boolean fake) {
        this.isFake = fake;
    }

    public int getTrainingID() {
        return this.trainingID;
    }

    public void setTrainingID(int trainingID) {
        this.trainingID = trainingID;
    }

    public double getCalorieAvg() {
        return this.calorieAvg;
    }

    public void setCalorieAvg(double calorieAvg) {
        this.calorieAvg = calorieAvg;
    }

    public double getCalorieMin() {
        return this.calorieMin;
    }

    public void setCalorieMin(double calorieMin) {
        this.calorieMin = calorieMin;
    }

    public double getCalorieMax() {
        return this.calorieMax;
    }

    public void setCalorieMax(double calorieMax) {
        this.calorieMax = calorieMax;
    }

    public double getHeartAvg() {
        return this.heartAvg;
    }

    public void setHeartAvg(double heartAvg) {
        this.heartAvg = heartAvg;
    }

    public double getHeartMin() {
        return this.heartMin;
    }

    public void setHeartMin(double heartMin) {
        this.heartMin = heartMin;
    }

    public double getHeartMax() {
        return this.heartMax;
    }

    public void setHeartMax(double heartMax) {
        this.heartMax = heartMax;
    }

    public double getPowerAvg() {
        return this.powerAvg;
    }

    public void setPowerAvg(double powerAvg) {
        this.powerAvg = powerAvg;
    }

    public double getPowerMin() {
        return this.powerMin;
    }

    public void setPowerMin(double powerMin) {
        this.powerMin = powerMin;
    }

    public double getPowerMax() {
        return this.powerMax;
    }

    public void setPowerMax(double powerMax) {
        this.powerMax = powerMax;
    }

    public double getCadenceAvg() {
        return this.cadenceAvg;
    }

    public void setCadenceAvg(double cadenceAvg) {
        this.cadenceAvg = cadenceAvg;
    }

    public double getCadenceMin() {
        return this.cadenceMin;
    }

    public void setCadenceMin(double cadenceMin) {
        this.cadenceMin = cadenceMin;
    }

    public double getCadenceMax() {
        return this.cadenceMax;
    }

    public void setCadenceMax(double cadenceMax) {
        this.cadenceMax = cadenceMax;
    }

    public boolean isGeolocalized() {
        return this.isGeolocalized;
    }

    public void setGeolocalized(boolean geolocalized) {
        this.isGeolocalized = geolocalized;
    }

    public double getSpeed() {
        return this.speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public int getAltitude() {
        return this.altitude;
    }

    public void setAltitude(int altitude) {
        this.altitude = altitude;
    }

    public String getWeather() {
        return this.weather;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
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


    public int getPace() {
        return pace;
    }

    public void setPace(int pace) {
        this.pace = pace;
    }

    public double getDistanceAvg() {
        return distanceAvg;
    }

    public void setDistanceAvg(double distanceAvg) {
        this.distanceAvg = distanceAvg;
    }

    public double getDistanceMin() {
        return distanceMin;
    }

    public void setDistanceMin(double distanceMin) {
        this.distanceMin = distanceMin;
    }

    public double getDistanceMax() {
        return distanceMax;
    }

    public void setDistanceMax(double distanceMax) {
        this.distanceMax = distanceMax;
    }

    /**
     * Returns the raw stored value, which is in milliseconds. Callers that want seconds should use
     * getTimeInSec.
     */
    public long getTimeInMiliSec() {
        return time;
    }

    public void setTimeInMiliSec(long time) {
        this.time = time;
    }

    /**
     * Converts the millisecond duration through Utils. toJson writes this value truncated to a
     * long.
     */
    public double getTimeInSec() {
        return Utils.fromMiliSecToSec(this.getTimeInMiliSec());
    }

    public void setTimeInSec(double time) {
        this.setTimeInMiliSec(Utils.fromSecToMiliSec(time));
    }

    /***
     * Retrieve locations for a training
     * @param ctx
     * @return List of locations
     * @throws SQLException
     */
    public List<ILocation> getLocations(Context ctx) throws SQLException {
        // Uses the shared DatabaseHelper for ctx to query the location table for rows whose
        // trainingPK column equals this training's key. Results are sorted by their created column
        // in ascending order. If the training has no locations, the query returns an empty list,
        // and database errors propagate as SQLException.
        return DatabaseHelper.getInstance(ctx)
                .getLocationDao()
                .queryBuilder()
                .orderBy("created", true)
                .where().eq("trainingPK", this.getTrainingPK()).query();
    }

    /***
     * Retrieve laps for a training
     * @param ctx
     * @return List of laps
     * @throws SQLException
     */
    public List<Lap> getLaps(Context ctx) throws SQLException {
        // Builds the same kind of query as getLocations but against the lap DAO: rows with this
        // training's trainingPK, oldest created first.
        return DatabaseHelper.getInstance(ctx)
                .getLapDao()
                .queryBuilder()
                .orderBy("created", true)
                .where().eq("trainingPK", this.getTrainingPK()).query();
    }


    /***
     * Retrieve trainings from db
     * @param trainingIds
     * @param ctx
     * @return List of trainings
     * @throws SQLException
     */
    public static List<Training> getTrainings(List<Integer> trainingIds, Context ctx) throws SQLException {
        // Fetches the training DAO once and reuses it for every id in the loop.
        Dao<Training, Integer> trainingDao = DatabaseHelper.getInstance(ctx).getTrainingDao();
        List<Training> trainings = new ArrayList<Training>();
        // Runs one query per id, in input order. An empty id list returns an empty list without
        // any query. A repeated id adds its matches twice, and an id with no rows adds nothing. A
        // null element is passed straight to the query.
        for (Integer id : trainingIds) {
            // ORMLite's queryForEq returns every row whose column equals the value, so one
            // trainingID can contribute several trainings.
            List<Training> found = trainingDao.queryForEq(Training.TRAININGID_KEY, id);
            trainings.addAll(found);
        }
        return trainings;
    }

    /***
     *
     * @param ctx
     * @return JSONObject
     * @throws JSONException
     * @throws SQLException
     */
    public JSONObject toJson(Optional<Context> ctx) throws JSONException, SQLException {

        // toJson builds the object field by field through the getters, so a getter that transforms
        // its value changes the output. Keys are written in alphabetical order of their names,
        // purely as a layout convention, since JSONObject key order is not guaranteed.
        JSONObject json = new JSONObject();

        json.put(Training.ACTIVITYTYPE_KEY, this.getActivityType());
        json.put(Training.ASCENT_KEY, this.getAscent());
        json.put(Training.CADENCEAVG_KEY, this.getCadenceAvg());
        json.put(Training.CADENCEMAX_KEY, this.getCadenceMax());
        json.put(Training.CADENCEMIN_KEY, this.getCadenceMin());
        json.put(Training.CADENCE_KEY, this.getCadence());
        // The four calorie values are cast to int, which truncates toward zero: 250.9 becomes 250
        // and -0.5 becomes 0.
        json.put(Training.CALORIES_KEY, (int) this.getCalories());
        json.put(Training.CALORIEAVG_KEY, (int) this.getCalorieAvg());
        json.put(Training.CALORIEMAX_KEY, (int) this.getCalorieMax());
        json.put(Training.CALORIEMIN_KEY, (int) this.getCalorieMin());
        // Timestamps are written as whole seconds. getCreatedInSec returns a double and the long
        // cast drops the fraction, so 1.5 s becomes 1.
        json.put(Training.CREATED_KEY, (long) this.getCreatedInSec());
        json.put(Training.DESCENT_KEY, this.getDescent());
        json.put(Training.DESCRIPTION_KEY, this.getDescription());
        json.put(Training.DISTANCE_KEY, this.getDistance());
        json.put(Training.DISTANCEAVERAGE_KEY, this.getDistanceAvg());
        json.put(Training.DISTANCEMAX_KEY, this.getDistanceMax());
        json.put(Training.DISTANCEMIN_KEY, this.getDistanceMin());
        json.put(Training.ENDALTITUDE_KEY, this.getEndAltitude());
        json.put(Training.ENDDATETIME_KEY, (long) this.getEndDateTimeInSec());
        json.put(Training.HACCURACYAVG_KEY, this.gethAccuracyAvg());
        json.put(Training.HEARTAVG_KEY, this.getHeartAvg());
        json.put(Training.HEARTMAX_KEY, this.getHeartMax());
        json.put(Training.HEARTMIN_KEY, this.getHeartMin());

        json.put(Training.HEART_KEY, this.getHeart());
        // Booleans become the numbers 1 or 0. fromJson accepts them because it compares the string
        // form of the value with "1".
        json.put(Training.ISFAKE_KEY, this.isFake() ? 1 : 0);
        json.put(Training.ISGEOLOCALIZED_KEY, this.isGeolocalized() ? 1 : 0);
        json.put(Training.LOCATIONCOUNT_KEY, this.getLocationCount());
        json.put(Training.OBJECTIVERATIO_KEY, this.getObjectiveRatio());
        json.put(Training.OBJECTIVE_KEY, this.getObjective());
        json.put(Training.PACEAVG_KEY, this.getPaceAvg());
        json.put(Training.PACE_KEY, this.getPace());

        json.put(Training.POWERAVG_KEY, this.getPowerAvg());
        json.put(Training.POWERMAX_KEY, this.getPowerMax());
        json.put(Training.POWERMIN_KEY, this.getPowerMin());
        json.put(Training.POWER_KEY, this.getPower());

        json.put(Training.PROFILEPK_KEY, this.getProfilePK());
        json.put(Training.SPEEDAVG_KEY, this.getSpeedAvg());
        json.put(Training.SPEEDMAX_KEY, this.getSpeedMax());
        json.put(Training.SPEEDMIN_KEY, this.getSpeedMin());
        json.put(Training.STARTALTITUDE_KEY, this.getStartAltitude());
        json.put(Training.STARTDATETIME_KEY, (long) this.getStartDateTimeInSec());
        json.put(Training.STEPS_KEY, this.getSteps());
        // Duration is written in whole seconds, unlike the stored milliseconds. fromJson
        // multiplies it back through setTimeInSec, so any sub-second part is gone after a round
        // trip.
        json.put(Training.TIME_KEY, (long) this.getTimeInSec());

        json.put(Training.TITLE_KEY, this.getTitle());
        json.put(Training.TRAININGID_KEY, this.getTrainingID());
        json.put(Training.TRAININGPK_KEY, this.getTrainingPK());
        json.put(Training.TRAININGTYPE_KEY, this.getTrainingType());
        json.put(Training.UPDATED_KEY, (long) this.getUpdatedInSec());
        json.put(Training.VACCURACYAVG_KEY, this.getvAccuracyAvg());
        json.put(Training.WEATHER_KEY, this.getWeather());
        // Always an empty string, whatever the zones field holds.
        json.put(Training.ZONES_KEY, "");
        // Reports the device's current default zone, not a zone saved with the training. The same
        // training can therefore serialize differently on devices with different settings.
        json.put(Training.TIMEZONE_KEY, TimeZone.getDefault().getID());

        JSONArray array;
        // Without a context, no database access happens and the locations and laps keys are left
        // out entirely rather than written as empty arrays. With a context, each location's own
        // toJson supplies its element, in created order.
        if (ctx.notEmpty()) {
            array = new JSONArray();
            for (ILocation l : this.getLocations(ctx.get())) {
                array.put(l.toJson());
            }
            json.put(Training.LOCATIONS_KEY, array);
        }
        // Tests the same condition again for laps. If the location query succeeded but the lap
        // query throws SQLException, the whole call fails and the partly built object is
        // discarded.
        if (ctx.notEmpty()) {
            array = new JSONArray();
            for (Lap l : this.getLaps(ctx.get())) {
                array.put(l.toJson());
            }
            json.put(Training.LAPS_KEY, array);
        }
        return json;
    }

    /***
     * Generate a training from a valid JSON object
     * @param json
     * @param ctx
     * @return Training
     * @throws JSONException
     * @throws SQLException
     */
    public static Training fromJson(JSONObject json, Optional<Context> ctx) throws JSONException, SQLException {

        // The new instance already holds a random trainingPK and the field defaults. Each key
        // below overwrites a value only when present, so missing keys keep those defaults.
        Training t = new Training();

        if (json.has(Training.ACTIVITYTYPE_KEY))
            t.setActivityType(json.getInt(Training.ACTIVITYTYPE_KEY));

        if (json.has(Training.ASCENT_KEY))
            t.setAscent(json.getDouble(Training.ASCENT_KEY));

        if (json.has(Training.CADENCEAVG_KEY))
            t.setCadenceAvg(json.getDouble(Training.CADENCEAVG_KEY));

        if (json.has(Training.CADENCEMAX_KEY))
            t.setCadenceMax(json.getDouble(Training.CADENCEMAX_KEY));

        if (json.has(Training.CADENCEMIN_KEY))
            t.setCadenceMin(json.getDouble(Training.CADENCEMIN_KEY));

        if (json.has(Training.CADENCE_KEY))
            t.setCadence(json.getDouble(Training.CADENCE_KEY));

        // Reads the value as a double and truncates it to int before storing, so 250.7 is saved as
        // 250.0. The other calorie fields keep their fractions.
        if (json.has(Training.CALORIES_KEY))
            t.setCalories((int) json.getDouble(Training.CALORIES_KEY));

        if (json.has(Training.CALORIEAVG_KEY))
            t.setCalorieAvg(json.getDouble(Training.CALORIEAVG_KEY));

        if (json.has(Training.CALORIEMAX_KEY))
            t.setCalorieMax(json.getDouble(Training.CALORIEMAX_KEY));

        if (json.has(Training.CALORIEMIN_KEY))
            t.setCalorieMin(json.getDouble(Training.CALORIEMIN_KEY));

        // Timestamps arrive in seconds as doubles and are converted to milliseconds by the InSec
        // setter, so fractional seconds are accepted here.
        if (json.has(Training.CREATED_KEY))
            t.setCreatedInSec(json.getDouble(Training.CREATED_KEY));

        if (json.has(Training.DESCENT_KEY))
            t.setDescent(json.getDouble(Training.DESCENT_KEY));

        if (json.has(Training.DESCRIPTION_KEY))
            t.setDescription(json.getString(Training.DESCRIPTION_KEY));

        if (json.has(Training.DISTANCE_KEY))
            t.setDistance(json.getDouble(Training.DISTANCE_KEY));

        if (json.has(Training.DISTANCEAVERAGE_KEY))
            t.setDistanceAvg(json.getDouble(Training.DISTANCEAVERAGE_KEY));

        if (json.has(Training.DISTANCEMAX_KEY))
            t.setDistanceMax(json.getDouble(Training.DISTANCEMAX_KEY));

        if (json.has(Training.DISTANCEMIN_KEY))
            t.setDistanceMin(json.getDouble(Training.DISTANCEMIN_KEY));

        // The integer fields use getInt, which on Android's org.json also accepts a number with a
        // fraction or a numeric string and truncates it.
        if (json.has(Training.ENDALTITUDE_KEY))
            t.setEndAltitude(json.getInt(Training.ENDALTITUDE_KEY));

        if (json.has(Training.ENDDATETIME_KEY))
            t.setEndDateTimeInSec(json.getDouble(Training.ENDDATETIME_KEY));

        if (json.has(Training.HACCURACYAVG_KEY))
            t.sethAccuracyAvg(json.getInt(Training.HACCURACYAVG_KEY));

        if (json.has(Training.HEARTAVG_KEY))
            t.setHeartAvg(json.getDouble(Training.HEARTAVG_KEY));

        if (json.has(Training.HEARTMAX_KEY))
            t.setHeartMax(json.getDouble(Training.HEARTMAX_KEY));

        if (json.has(Training.HEARTMIN_KEY))
            t.setHeartMin(json.getDouble(Training.HEARTMIN_KEY));

        if (json.has(Training.HEART_KEY))
            t.setHeart(json.getDouble(Training.HEART_KEY));

        // Only a value whose string form is exactly "1" sets the flag. "0", "true" and any other
        // text leave it false.
        if (json.has(Training.ISFAKE_KEY))
            t.setFake(json.getString(Training.ISFAKE_KEY).equals("1"));

        if (json.has(Training.ISGEOLOCALIZED_KEY))
            t.setGeolocalized(json.getString(Training.ISGEOLOCALIZED_KEY).equals("1"));

        if (json.has(Training.LOCATIONCOUNT_KEY))
            t.setLocationCount(json.getInt(Training.LOCATIONCOUNT_KEY));

        if (json.has(Training.OBJECTIVERATIO_KEY))
            t.setObjectiveRatio(json.getDouble(Training.OBJECTIVERATIO_KEY));

        if (json.has(Training.OBJECTIVE_KEY))
            t.setObjective(json.getInt(Training.OBJECTIVE_KEY));

        if (json.has(Training.PACEAVG_KEY))
            t.setPaceAvg(json.getInt(Training.PACEAVG_KEY));

        if (json.has(Training.PACE_KEY))
            t.setPace(json.getInt(Training.PACE_KEY));

        if (json.has(Training.POWERAVG_KEY))
            t.setPowerAvg(json.getDouble(Training.POWERAVG_KEY));

        if (json.has(Training.POWERMAX_KEY))
            t.setPowerMax(json.getDouble(Training.POWERMAX_KEY));

        if (json.has(Training.POWERMIN_KEY))
            t.setPowerMin(json.getDouble(Training.POWERMIN_KEY));

        if (json.has(Training.POWER_KEY))
            t.setPower(json.getDouble(Training.POWER_KEY));

        if (json.has(Training.PROFILEPK_KEY))
            t.setProfilePK(json.getInt(Training.PROFILEPK_KEY));

        if (json.has(Training.SPEEDAVG_KEY))
            t.setSpeedAvg(json.getDouble(Training.SPEEDAVG_KEY));

        if (json.has(Training.SPEEDMAX_KEY))
            t.setSpeedMax(json.getDouble(Training.SPEEDMAX_KEY));

        if (json.has(Training.SPEEDMIN_KEY))
            t.setSpeedMin(json.getDouble(Training.SPEEDMIN_KEY));

        if (json.has(Training.STARTALTITUDE_KEY))
            t.setStartAltitude(json.getInt(Training.STARTALTITUDE_KEY));

        if (json.has(Training.STARTDATETIME_KEY))
            t.setStartDateTimeInSec(json.getDouble(Training.STARTDATETIME_KEY));

        if (json.has(Training.STEPS_KEY))
            t.setSteps(json.getInt(Training.STEPS_KEY));

        if (json.has(Training.TIME_KEY))
            t.setTimeInSec(json.getDouble(Training.TIME_KEY));

        if (json.has(Training.TITLE_KEY))
            t.setTitle(json.getString(Training.TITLE_KEY));

        if (json.has(Training.TRAININGID_KEY))
            t.setTrainingID(json.getInt(Training.TRAININGID_KEY));

        // Every scalar key is applied before the child arrays are processed, so children are
        // linked to the JSON's trainingPK when it is present. Otherwise they get the random key
        // drawn by the constructor.
        if (json.has(Training.TRAININGPK_KEY))
            t.setTrainingPK(json.getInt(Training.TRAININGPK_KEY));

        if (json.has(Training.TRAININGTYPE_KEY))
            t.setTrainingType(json.getInt(Training.TRAININGTYPE_KEY));

        if (json.has(Training.UPDATED_KEY))
            t.setUpdatedInSec(json.getDouble(Training.UPDATED_KEY));

        if (json.has(Training.VACCURACYAVG_KEY))
            t.setvAccuracyAvg(json.getInt(Training.VACCURACYAVG_KEY));

        if (json.has(Training.WEATHER_KEY))
            t.setWeather(json.getString(Training.WEATHER_KEY));

        JSONArray array;

        // Child locations are stored only when the key exists and a context is given. Without a
        // context the array is ignored and the returned training carries no locations.
        if (json.has(Training.TRAINING_LOCATIONS_KEY) && ctx.notEmpty()) {
            array = json.getJSONArray(Training.TRAINING_LOCATIONS_KEY);
            for (int i = 0; i < array.length(); i++) {
                // Each element is parsed and then re-keyed to this training, replacing whatever
                // trainingPK the element carried.
                ILocation l = ILocation.fromJson(array.getJSONObject(i));
                l.setTrainingPK(t.getTrainingPK());
                // ORMLite's createOrUpdate inserts the row, or updates it if its id already
                // exists, so importing the same JSON twice updates the rows rather than
                // duplicating them. Each row is written at once, in its own call.
                DatabaseHelper.getInstance(ctx.get()).getLocationDao().createOrUpdate(l);
            }
        }

        if (json.has(Training.TRAINING_LAPS_KEY) && ctx.notEmpty()) {
            array = json.getJSONArray(Training.TRAINING_LAPS_KEY);
            for (int i = 0; i < array.length(); i++) {
                // Laps follow the same steps as locations: parse, re-key to t, then
                // createOrUpdate. An exception part-way through leaves the earlier rows already
                // stored.
                Lap l = Lap.fromJson(array.getJSONObject(i));
                l.setTrainingPK(t.getTrainingPK());
                DatabaseHelper.getInstance(ctx.get()).getLapDao().createOrUpdate(l);
            }
        }

        // Only the children have been written to the database at this point. The training row
        // itself is not saved here, so the caller must persist t if the stored children should
        // have a matching training.
        return t;

    }


}
