/*
 * Holds one shared engine per process that owns the app's Setting, an IMFunctions, a BSCInfo and
 * the voice output. The constructor loads or creates the stored settings first, because the voice
 * object is built with that Setting and reads its audio-cue flags. When the database holds no
 * profile, a default profile is built and saved. Otherwise the stored profile is loaded, and its
 * build version, language and locale are refreshed. Each change is saved through updateProfile.
 */
package com.garrerio.bluetooth.le.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.garrerio.bluetooth.le.GarreRioApplication;
import com.garrerio.bluetooth.le.entity.BSCInfo;
import com.garrerio.bluetooth.le.entity.Setting;
import com.garrerio.bluetooth.le.orm.DatabaseHelper;

import java.sql.SQLException;
import java.util.Locale;

public class IMEngine {

	/**
	 * Preferences file "selecticon", opened with mode 0, which is the private mode.
	 */
	public SharedPreferences		mSelectSharedPreference;
	public Setting					setting;
	public IMFunctions				functions;
	public BSCInfo					bscInfo;
	public IMVoice					voice;

	private static IMEngine	sharedObject	= null;

	private IMEngine(Context context) {
		super();

		createSettingsIfNeeded(context);
		functions = new IMFunctions();
		bscInfo = new BSCInfo();
		voice = new IMVoice(context, setting);
		mSelectSharedPreference = context.getSharedPreferences("selecticon", 0);
	}

	public static IMEngine getInstance() {

		// The engine is created lazily on the first call, from the application context rather than
		// any caller's context.
		if (sharedObject == null) {
			sharedObject = new IMEngine(GarreRioApplication.getApplication());
		}

		return sharedObject;
	}

	private void createSettingsIfNeeded(Context context) {

		long nbProfiles = 0;

		try {
			// A SQLException leaves the count at 0, so a failed read falls through to building a
			// fresh default profile.
			nbProfiles = DatabaseHelper.getInstance(context).getProfileDao().countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		if (nbProfiles == 0) {
			// *******************************************
			// Create a new setting and write it to DB
			// *******************************************
			if (setting == null) {
				setting = new Setting();
			}

			// PROFILE
			setting.getProfile().setProfilePK(1);
			setting.getProfile().setAge(35);
			setting.getProfile().setHeight(175);
			setting.getProfile().setWeight(75);
			setting.getProfile().setMan(true);
			setting.getProfile().setMetric(true);
			setting.getProfile().setFacebookAccount("");
			setting.getProfile().setTwitterAccount("");
			setting.getProfile().setTokenKey("");

			setting.setTrainingType(1);
			setting.setActivityType(1);
			setting.setObjective(0);

			// Stamps the current build on the new profile so that later launches can detect an
			// update by comparing against it.
			setting.getProfile().setBuildVersion(setting.getBuildVersion(context));

			// AUDIO CUE
			setting.setAudiocue(true);
			setting.setAudioCueFreq(5);
			setting.setAudioCueVolume(1);
			setting.setAudioCueMusicPause(true);
			setting.setAudioCueSpeed(true);
			setting.setAudioCueSpeedAvg(true);
			setting.setAudioCueDistance(true);
			setting.setAudioCueTime(true);
			setting.setAudioCueCalories(true);
			setting.setAudioCuePace(true);
			setting.setAudioCueHeartRate(true);
			setting.setAudioCueHeartRateAvg(true);
			setting.setAudioCuePower(true);
			setting.setAudioCuePowerAvg(true);
			setting.setAudioCueCadence(true);
			setting.setAudioCueGoalProgression(true);

			// HR
			setting.setHrAlarm(true);
			setting.setHrZone(3);
			setting.setHrMax(0);
			setting.setHrAlarmMin(0);
			setting.setHrAlarmMax(0);

			// POWER
			setting.setPowerAlarm(true);
			setting.setPowerZone(3);
			setting.setPowerMax(0);
			setting.setPowerAlarmMin(0);
			setting.setPowerAlarmMax(0);

			// Saves all the defaults set above in a single call.
			setting.updateProfile(context);
		} else {

			// ************************************
			// Recover value from DB
			// ************************************

			setting = new Setting();

			setting.initWithDefault(context);

			// Check if app has been updated
			int newBuildVersion = setting.getBuildVersion(context);

			// Only a newer build is saved. For example, a stored 10 with a current 11 stores 11,
			// while an equal or lower number leaves the profile untouched.
			if (newBuildVersion > setting.getProfile().getBuildVersion()) {
				setting.getProfile().setBuildVersion(newBuildVersion);

				setting.updateProfile(context);
			}
		}

		// **********************
		// Get the locale
		// **********************
		Configuration config = context.getResources().getConfiguration();
		Locale locale = config.locale;

		// The language is the bare code, such as "fr", while locale.toString() below gives a form
		// such as "fr_FR". The two are compared separately, so a change to either one triggers its
		// own save.
		String language = locale.getLanguage();

		// Update language if needed
		if (!setting.getProfile().getLanguage().equals(language)) {
			setting.getProfile().setLanguage(language);
			setting.updateProfile(context);
		}
		if (!setting.getProfile().getLocale().equals(locale.toString())) {
			setting.getProfile().setLocale(locale.toString());
			setting.updateProfile(context);
		}
	}

}
