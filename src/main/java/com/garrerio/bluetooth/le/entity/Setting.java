/*
 * Keeps user preferences in memory and saves them as one JSON string in the setting column of a
 * Profile record. getJSON builds that string from the fields plus the profile's language and
 * locale. updateProfile stamps times, marks the profile as default and writes it through
 * DatabaseHelper. initWithDefault does the reverse: it loads the profile whose profilePK is 1 and
 * parses its setting string back into the fields. Key names written by getJSON and read by
 * initWithDefault must match, including the two that differ from field names, "activity" and
 * "CloudService".
 */
package com.garrerio.bluetooth.le.entity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.garrerio.bluetooth.le.common.Utils;
import com.garrerio.bluetooth.le.orm.DatabaseHelper;
import com.garrerio.bluetooth.le.orm.entity.Profile;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public class Setting {
	/**
	 * Supplies language and locale to getJSON and receives its output through setSetting. getJSON
	 * and initWithDefault both dereference it, so setProfile should not be given null.
	 */
	private Profile mProfile;					// Profile Info
	private boolean isSyncAuto;					// true: 自动同步
	private boolean isFacebook;					// true: 使用facebook联网
	private boolean isTwitter;					// true: 使用twitter联网

	private int activityType;					// 运动类型
	private int trainingType;					// 训练类型
	private int objective;						// 目标

	private String wallpaper;					// 背景文件名

	private boolean hrAlarm;					// true: 心率报警；false: 关闭心率报警
	private int hrMax;					// 最大心率
	private int hrZone;					// 心率区间
	private int hrAlarmMin;					// 心率报警下限
	private int hrAlarmMax;					// 心率报警上限

	private boolean powerAlarm;				// true: 功率报警；false: 关闭功率报警
	private int powerMax;				// 最大功率
	private int powerZone;				// 功率区间
	private int powerAlarmMin;				// 功率报警下限
	private int powerAlarmMax;				// 功率报警上限

	private boolean isSpeedFromSensor;		// true： 使用传感器探测速度
	/**
	 * Millimetres. It defaults to 2074 and is saved under the key wheelCircumference.
	 */
	private int wheelCircumference;				// 轮圈周长（单位：毫米）

	// Audio Cue
	private boolean isAudiocue;				// true: 启用语音提示
	/**
	 * Frequency and volume are plain ints with no range checks here; both default to 0 and are
	 * saved under keys named like the fields.
	 */
	private int audioCueFreq;					// 语音提示频率
	private int audioCueVolume;					// 语音提示音量
	private boolean audioCueMusicPause;		// true: 暂停音乐
	private boolean audioCueSpeed;			// true: 速度
	private boolean audioCueSpeedAvg;		// true: 平均速度
	private boolean audioCueDistance;		// true: 累计距离
	private boolean audioCueTime;			// true: 时间
	private boolean audioCueCalories;		// true: 卡路里
	private boolean audioCuePace;			// true: 配速
	private boolean audioCueHeartRate;		// true: 心率
	private boolean audioCueHeartRateAvg;	// true: 平均心率
	private boolean audioCuePower;			// true: 功率
	private boolean audioCuePowerAvg;		// true: 平均功率
	private boolean audioCueCadence;		// true: 踏频
	private boolean audioCueGoalProgression;// true: 目标进度

	// sensors ID & Name
	private String powerID;					// Power Sensor ID
	/**
	 * The sensor IDs and names, including powerID above, start as empty strings and are saved
	 * under keys identical to the field names.
	 */
	private String powerName;				// Power Sensor Name
	private String hrID;					// Heart Rate Sensor ID
	private String hrName;					// Heart Rate Sensor Name
	private String comboID;					// Combo Sensor ID
	private String comboName;				// Combo Sensor Name
	private String footpodID;				// Footpod Sensor ID
	private String footpodName;				// Footpod Sensor Name

	// Cloud Service
	private boolean isCloudService;			// true: 启用云服务
	
	/**
	 * String fields start as "" rather than null because JSONObject.put with a null value drops
	 * the key, and initWithDefault's getString would then throw JSONException for that key on the
	 * next load.
	 */
	public Setting(){
		// A blank Profile keeps getJSON and updateProfile usable before initWithDefault has
		// replaced it with a stored one.
		this.mProfile = new Profile();
		this.isSyncAuto = false;
		this.isFacebook = false;
		this.isTwitter = false;
		
		this.activityType = 0;
		this.trainingType = 0;
		this.objective = 0;
		
		this.wallpaper = "";
		
		this.hrAlarm = false;
		this.hrMax = 0;
		this.hrZone = 0;
		this.hrAlarmMin = 0;
		this.hrAlarmMax = 0;
		
		this.powerAlarm = false;
		this.powerMax = 0;
		this.powerZone = 0;
		this.powerAlarmMin = 0;
		this.powerAlarmMax = 0;
		
		// These are the only defaults that are not false, zero or empty: speed is taken from the
		// sensor, and the wheel circumference is 2074 mm.
		this.isSpeedFromSensor = true;
		this.wheelCircumference = 2074;
		
		this.isAudiocue = false;
		this.audioCueFreq = 0;
		this.audioCueVolume = 0;
		this.audioCueMusicPause = false;
		this.audioCueSpeed = false;
		this.audioCueSpeedAvg = false;
		this.audioCueDistance = false;
		this.audioCueTime = false;
		this.audioCueCalories = false;
		this.audioCuePace = false;
		this.audioCueHeartRate = false;
		this.audioCueHeartRateAvg = false;
		this.audioCuePower = false;
		this.audioCuePowerAvg = false;
		this.audioCueCadence = false;
		this.audioCueGoalProgression = false;
		
		this.powerID = "";
		this.powerName = "";
		this.hrID = "";
		this.hrName = "";
		this.comboID = "";
		this.comboName = "";
		this.footpodID = "";
		this.footpodName = "";
		this.isCloudService = false;
	}
	
	public Profile getProfile(){
		return this.mProfile;
	}
	
	public void setProfile(Profile profile){
		this.mProfile = profile;
	}
	
	public boolean isSyncAuto() {
		return isSyncAuto;
	}
	public void setSyncAuto(boolean isSyncAuto) {
		this.isSyncAuto = isSyncAuto;
	}
	public boolean isFacebook() {
		return isFacebook;
	}
	public void setFacebook(boolean isFacebook) {
		this.isFacebook = isFacebook;
	}
	public boolean isTwitter() {
		return isTwitter;
	}
	public void setTwitter(boolean isTwitter) {
		this.isTwitter = isTwitter;
	}
	public int getActivityType() {
		return activityType;
	}
	public void setActivityType(int activityType) {
		this.activityType = activityType;
	}
	public int getTrainingType() {
		return trainingType;
	}
	public void setTrainingType(int trainingType) {
		this.trainingType = trainingType;
	}
	public int getObjective() {
		return objective;
	}
	public void setObjective(int objective) {
		this.objective = objective;
	}
	public String getWallpaper() {
		return wallpaper;
	}
	public void setWallpaper(String wallpaper) {
		this.wallpaper = wallpaper;
	}
	public boolean isHrAlarm() {
		return hrAlarm;
	}
	public void setHrAlarm(boolean hrAlarm) {
		this.hrAlarm = hrAlarm;
	}
	public int getHrMax() {
		return hrMax;
	}
	public void setHrMax(int hrMax) {
		this.hrMax = hrMax;
	}
	public int getHrZone() {
		return hrZone;
	}
	public void setHrZone(int hrZone) {
		this.hrZone = hrZone;
	}
	public int getHrAlarmMin() {
		return hrAlarmMin;
	}
	public void setHrAlarmMin(int hrAlarmMin) {
		this.hrAlarmMin = hrAlarmMin;
	}
	public int getHrAlarmMax() {
		return hrAlarmMax;
	}
	public void setHrAlarmMax(int hrAlarmMax) {
		this.hrAlarmMax = hrAlarmMax;
	}
	public boolean isPowerAlarm() {
		return powerAlarm;
	}
	public void setPowerAlarm(boolean powerAlarm) {
		this.powerAlarm = powerAlarm;
	}
	public int getPowerMax() {
		return powerMax;
	}
	public void setPowerMax(int powerMax) {
		this.powerMax = powerMax;
	}
	public int getPowerZone() {
		return powerZone;
	}
	public void setPowerZone(int powerZone) {
		this.powerZone = powerZone;
	}
	public int getPowerAlarmMin() {
		return powerAlarmMin;
	}
	public void setPowerAlarmMin(int powerAlarmMin) {
		this.powerAlarmMin = powerAlarmMin;
	}
	public int getPowerAlarmMax() {
		return powerAlarmMax;
	}
	public void setPowerAlarmMax(int powerAlarmMax) {
		this.powerAlarmMax = powerAlarmMax;
	}
	public boolean isSpeedFromSensor() {
		return isSpeedFromSensor;
	}
	public void setSpeedFromSensor(boolean isSpeedFromSensor) {
		this.isSpeedFromSensor = isSpeedFromSensor;
	}
	public int getWheelCircumference() {
		return wheelCircumference;
	}
	public void setWheelCircumference(int wheelCircumference) {
		this.wheelCircumference = wheelCircumference;
	}
	public boolean isCloudService() {
		return isCloudService;
	}
	public void setCloudService(boolean isCloudService) {
		this.isCloudService = isCloudService;
	}
	public boolean isAudiocue() {
		return isAudiocue;
	}
	public void setAudiocue(boolean isAudiocue) {
		this.isAudiocue = isAudiocue;
	}
	public int getAudioCueFreq() {
		return audioCueFreq;
	}
	public void setAudioCueFreq(int audioCueFreq) {
		this.audioCueFreq = audioCueFreq;
	}
	public int getAudioCueVolume() {
		return audioCueVolume;
	}
	public void setAudioCueVolume(int audioCueVolume) {
		this.audioCueVolume = audioCueVolume;
	}
	public boolean isAudioCueMusicPause() {
		return audioCueMusicPause;
	}
	public void setAudioCueMusicPause(boolean audioCueMusicPause) {
		this.audioCueMusicPause = audioCueMusicPause;
	}
	public boolean isAudioCueSpeed() {
		return audioCueSpeed;
	}
	public void setAudioCueSpeed(boolean audioCueSpeed) {
		this.audioCueSpeed = audioCueSpeed;
	}
	public boolean isAudioCueSpeedAvg() {
		return audioCueSpeedAvg;
	}
	public void setAudioCueSpeedAvg(boolean audioCueSpeedAvg) {
		this.audioCueSpeedAvg = audioCueSpeedAvg;
	}
	public boolean isAudioCueDistance() {
		return audioCueDistance;
	}
	public void setAudioCueDistance(boolean audioCueDistance) {
		this.audioCueDistance = audioCueDistance;
	}
	public boolean isAudioCueTime() {
		return audioCueTime;
	}
	public void setAudioCueTime(boolean audioCueTime) {
		this.audioCueTime = audioCueTime;
	}
	public boolean isAudioCueCalories() {
		return audioCueCalories;
	}
	public void setAudioCueCalories(boolean audioCueCalories) {
		this.audioCueCalories = audioCueCalories;
	}
	public boolean isAudioCuePace() {
		return audioCuePace;
	}
	public void setAudioCuePace(boolean audioCuePace) {
		this.audioCuePace = audioCuePace;
	}
	public boolean isAudioCueHeartRate() {
		return audioCueHeartRate;
	}
	public void setAudioCueHeartRate(boolean audioCueHeartRate) {
		this.audioCueHeartRate = audioCueHeartRate;
	}
	public boolean isAudioCueHeartRateAvg() {
		return audioCueHeartRateAvg;
	}
	public void setAudioCueHeartRateAvg(boolean audioCueHeartRateAvg) {
		this.audioCueHeartRateAvg = audioCueHeartRateAvg;
	}
	public boolean isAudioCuePower() {
		return audioCuePower;
	}
	public void setAudioCuePower(boolean audioCuePower) {
		this.audioCuePower = audioCuePower;
	}
	public boolean isAudioCuePowerAvg() {
		return audioCuePowerAvg;
	}
	public void setAudioCuePowerAvg(boolean audioCuePowerAvg) {
		this.audioCuePowerAvg = audioCuePowerAvg;
	}
	public boolean isAudioCueCadence() {
		return audioCueCadence;
	}
	public void setAudioCueCadence(boolean audioCueCadence) {
		this.audioCueCadence = audioCueCadence;
	}
	public boolean isAudioCueGoalProgression() {
		return audioCueGoalProgression;
	}
	public void setAudioCueGoalProgression(boolean audioCueGoalProgression) {
		this.audioCueGoalProgression = audioCueGoalProgression;
	}
	public String getPowerID() {
		return powerID;
	}
	public void setPowerID(String powerID) {
		this.powerID = powerID;
	}
	public String getPowerName() {
		return powerName;
	}
	public void setPowerName(String powerName) {
		this.powerName = powerName;
	}
	public String getHrID() {
		return hrID;
	}
	public void setHrID(String hrID) {
		this.hrID = hrID;
	}
	public String getHrName() {
		return hrName;
	}
	public void setHrName(String hrName) {
		this.hrName = hrName;
	}
	public String getComboID() {
		return comboID;
	}
	public void setComboID(String comboID) {
		this.comboID = comboID;
	}
	public String getComboName() {
		return comboName;
	}
	public void setComboName(String comboName) {
		this.comboName = comboName;
	}
	public String getFootpodID() {
		return footpodID;
	}
	public void setFootpodID(String footpodID) {
		this.footpodID = footpodID;
	}
	public String getFootpodName() {
		return footpodName;
	}
	public void setFootpodName(String footpodName) {
		this.footpodName = footpodName;
	}
	
	/**
	 * Saves the current fields into mProfile and writes it. The choice between update and insert
	 * depends only on whether the table has any profile rows, not on whether mProfile itself came
	 * from the database. SQLException is printed and swallowed, so the caller cannot tell whether
	 * the write happened.
	 */
	public void updateProfile(Context context){
		try {
			DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
			// Example: on first run countOf returns 0, so the insert branch runs. After that any
			// row makes it 1 or more, and every later call takes the update branch.
			long count = dbHelper.getProfileDao().countOf();
			if(count > 0){
				// Update profile
				mProfile.setUpdatedTime(Utils.getGMTNow());
				// Both branches set the default flag and freshly built JSON, so the stored setting
				// reflects the fields as they are at the moment of the call.
				mProfile.setDefault(true);
				mProfile.setSetting(this.getJSON());
				// ORMLite's Dao.update matches the row by the entity's id. mProfile should
				// therefore be the row loaded by initWithDefault, or the one created earlier in
				// this process.
				dbHelper.getProfileDao().update(mProfile);
			}else{
				// Insert profile
				mProfile.setCreatedTime(Utils.getGMTNow());
				mProfile.setUpdatedTime(Utils.getGMTNow());
				mProfile.setDefault(true);
				mProfile.setSetting(this.getJSON());
				dbHelper.getProfileDao().create(mProfile);
			}
		} catch (SQLException e) {
			// On failure, the in-memory fields keep the new values even though nothing was saved.
			e.printStackTrace();
		}
	}
	
	/**
	 * Serialises every preference field into a flat JSON object. activityType is saved as
	 * "activity" and isCloudService as "CloudService". Returns "" if any put throws JSONException.
	 */
	public String getJSON(){
		String jsonStr = "";
		JSONObject object = new JSONObject();
		try {
			object.put("isSyncAuto", this.isSyncAuto);
			object.put("activity", this.activityType);
			object.put("trainingType", this.trainingType);
			object.put("objective", this.objective);
			object.put("isFacebook", this.isFacebook);
			object.put("isTwitter", this.isTwitter);
			object.put("wallpaper", this.wallpaper);
			object.put("hrAlarm", this.hrAlarm);
			object.put("hrMax", this.hrMax);
			object.put("hrZone", this.hrZone);
			object.put("hrAlarmMin", this.hrAlarmMin);
			object.put("hrAlarmMax", this.hrAlarmMax);
			object.put("powerAlarm", this.powerAlarm);
			object.put("powerMax", this.powerMax);
			object.put("powerZone", this.powerZone);
			object.put("powerAlarmMin", this.powerAlarmMin);
			object.put("powerAlarmMax", this.powerAlarmMax);
			object.put("isSpeedFromSensor", this.isSpeedFromSensor);
			object.put("wheelCircumference", this.wheelCircumference);
			object.put("isAudiocue", this.isAudiocue);
			object.put("audioCueFreq", this.audioCueFreq);
			object.put("audioCueVolume", this.audioCueVolume);
			object.put("audioCueMusicPause", this.audioCueMusicPause);
			object.put("audioCueSpeed", this.audioCueSpeed);
			object.put("audioCueSpeedAvg", this.audioCueSpeedAvg);
			object.put("audioCueDistance", this.audioCueDistance);
			object.put("audioCueTime", this.audioCueTime);
			object.put("audioCueCalories", this.audioCueCalories);
			object.put("audioCuePace", this.audioCuePace);
			object.put("audioCueHeartRate", this.audioCueHeartRate);
			object.put("audioCueHeartRateAvg", this.audioCueHeartRateAvg);
			object.put("audioCuePower", this.audioCuePower);
			object.put("audioCuePowerAvg", this.audioCuePowerAvg);
			object.put("audioCueCadence", this.audioCueCadence);
			object.put("audioCueGoalProgression", this.audioCueGoalProgression);
			object.put("powerID", this.powerID);
			object.put("powerName", this.powerName);
			object.put("hrID", this.hrID);
			object.put("hrName", this.hrName);
			object.put("comboID", this.comboID);
			object.put("comboName", this.comboName);
			object.put("footpodID", this.footpodID);
			object.put("footpodName", this.footpodName);
			// The key has no "is" prefix, unlike the field; initWithDefault reads the same
			// spelling.
			object.put("CloudService", this.isCloudService);
			// Language and locale belong to the Profile rather than this class. They are written
			// for completeness, but initWithDefault does not read them back because the loaded
			// profile already carries them.
			object.put("language", mProfile.getLanguage());
			object.put("locale", mProfile.getLocale());
			jsonStr = object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If this empty string were stored, the next initWithDefault would fail at new
		// JSONObject(""), which throws JSONException and leaves the fields unchanged.
		return jsonStr;
	}
	
	/**
	 * 获取应用的versionCode
	 */
	public int getBuildVersion(Context context){
		// Stays 0 when the package lookup fails, so 0 means "unknown" to callers.
		int versionCode = 0;
		PackageManager manager;
		PackageInfo info = null;
		manager = context.getPackageManager();
		try {
			// Looks up this app's own package; flags 0 requests no extra detail beyond basic
			// package info such as versionCode.
			info = manager.getPackageInfo(context.getPackageName(), 0);
			versionCode =info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	/**
	 * Replaces mProfile with the stored profile when at least one row exists, then parses that
	 * profile's setting JSON into the fields. With an empty table, the current mProfile is parsed
	 * instead. Database errors and JSON errors are each printed and swallowed separately, so
	 * parsing still runs after a failed query.
	 */
	public void initWithDefault(Context context){
		try {
			DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
			long count = dbHelper.getProfileDao().countOf();
			if(count > 0){
				// Fetch from database
				mProfile = dbHelper.getProfileDao().queryBuilder().where().eq("profilePK", 1).queryForFirst();
			}
		} catch (SQLException e) {
			// After a database error, parsing continues against whatever mProfile held before.
			e.printStackTrace();
		}
		
		try {
			// The setting string must be JSON object text. Anything else, including "", throws
			// JSONException at this point.
			JSONObject object = new JSONObject(mProfile.getSetting());
			// Fields are assigned one by one in this order. If a required key is missing, getX
			// throws: fields read before that key hold the stored values, and the rest keep their
			// previous values.
			isSyncAuto = object.getBoolean("isSyncAuto");
			// Read from "activity", matching the key getJSON writes for activityType.
			activityType = object.getInt("activity");
			trainingType = object.getInt("trainingType");
			objective = object.getInt("objective");
			isFacebook = object.getBoolean("isFacebook");
			isTwitter = object.getBoolean("isTwitter");
			wallpaper = object.getString("wallpaper");
			hrAlarm = object.getBoolean("hrAlarm");
			hrMax = object.getInt("hrMax");
			hrZone = object.getInt("hrZone");
			hrAlarmMin = object.getInt("hrAlarmMin");
			hrAlarmMax = object.getInt("hrAlarmMax");
			powerAlarm = object.getBoolean("powerAlarm");
			powerMax = object.getInt("powerMax");
			powerZone = object.getInt("powerZone");
			powerAlarmMin = object.getInt("powerAlarmMin");
			powerAlarmMax = object.getInt("powerAlarmMax");
			isSpeedFromSensor = object.getBoolean("isSpeedFromSensor");
			wheelCircumference = object.getInt("wheelCircumference");
			isAudiocue = object.getBoolean("isAudiocue");
			audioCueFreq = object.getInt("audioCueFreq");
			audioCueVolume = object.getInt("audioCueVolume");
			audioCueMusicPause = object.getBoolean("audioCueMusicPause");
			audioCueSpeed = object.getBoolean("audioCueSpeed");
			audioCueSpeedAvg = object.getBoolean("audioCueSpeedAvg");
			audioCueDistance = object.getBoolean("audioCueDistance");
			audioCueTime = object.getBoolean("audioCueTime");
			audioCueCalories = object.getBoolean("audioCueCalories");
			audioCuePace = object.getBoolean("audioCuePace");
			audioCueHeartRate = object.getBoolean("audioCueHeartRate");
			audioCueHeartRateAvg = object.getBoolean("audioCueHeartRateAvg");
			audioCuePower = object.getBoolean("audioCuePower");
			audioCuePowerAvg = object.getBoolean("audioCuePowerAvg");
			audioCueCadence = object.getBoolean("audioCueCadence");
			audioCueGoalProgression = object.getBoolean("audioCueGoalProgression");
			powerID = object.getString("powerID");
			powerName = object.getString("powerName");
			hrID = object.getString("hrID");
			hrName = object.getString("hrName");
			comboID = object.getString("comboID");
			comboName = object.getString("comboName");
			footpodID = object.getString("footpodID");
			footpodName = object.getString("footpodName");
			// older settings may lack this key
			if(object.has("CloudService")){
				isCloudService = object.getBoolean("CloudService");
			}
		} catch (JSONException e) {
			// A JSON failure is printed and swallowed, so the caller cannot tell a full load from
			// a partial one.
			e.printStackTrace();
		}
	}
}
