/*
 * Robolectric tests of the app's core under GarreRioApplication. Each test starts from a cleared
 * engine and database helper, so IMEngine.getInstance builds them again. They cover first-start
 * defaults, settings that survive a restart, unit formatting, heart rate and power alarm bounds,
 * spoken cues and aggregates over stored training points.
 */
package com.garrerio.bluetooth.le;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;

import com.garrerio.bluetooth.le.common.Utils;
import com.garrerio.bluetooth.le.engine.IMEngine;
import com.garrerio.bluetooth.le.engine.IMFunctions;
import com.garrerio.bluetooth.le.entity.Setting;
import com.garrerio.bluetooth.le.orm.DatabaseHelper;
import com.garrerio.bluetooth.le.orm.entity.ILocation;
import com.garrerio.bluetooth.le.orm.entity.Profile;
import com.garrerio.bluetooth.le.orm.entity.Training;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * The app's core as the manifest's Application starts it: settings, database, formatting, voice
 * cues and aggregates.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {
	private GarreRioApplication app;

	@Before
	public void setUp() throws Exception {
		// The cast holds only while the manifest names GarreRioApplication as the application.
		app = (GarreRioApplication) RuntimeEnvironment.getApplication();
		restart();
	}

	/** Drops the process-wide engine and database helper, as a new process would. */
	public static void restart() throws Exception {
		// The private static singletons are reached by reflection; clearing sharedObject makes the
		// next getInstance build a new engine.
		Field engine = IMEngine.class.getDeclaredField("sharedObject");
		engine.setAccessible(true);
		engine.set(null, null);
		Field helper = DatabaseHelper.class.getDeclaredField("sInstance");
		helper.setAccessible(true);
		// The helper is closed before it is dropped, so its open database is released rather than
		// lost with the reference.
		if (helper.get(null) != null) ((DatabaseHelper) helper.get(null)).close();
		helper.set(null, null);
	}

	private Profile storedProfile() throws Exception {
		return DatabaseHelper.getInstance(app).getProfileDao().queryForId(1);
	}

	@Test
	public void firstStartWritesDefaultsAndLocale() throws Exception {
		assertEquals(app, GarreRioApplication.getApplication());
		// This first getInstance is what the following checks rely on for the database file and
		// default profile row 1.
		IMEngine.getInstance();

		assertTrue(app.getDatabasePath("garrerio.db").exists());
		Profile profile = storedProfile();
		assertEquals(35, profile.getAge());
		assertEquals(175, profile.getHeight(), 0);
		assertEquals(75, profile.getWeight(), 0);
		assertTrue(profile.isMetric());
		assertEquals("en", profile.getLanguage());
		assertEquals("en_US", profile.getLocale());
		JSONObject setting = new JSONObject(profile.getSetting());
		assertEquals(3, setting.getInt("hrZone"));
		assertTrue(setting.getBoolean("isAudiocue"));
	}

	@Test
	public void nextStartReadsSettingsAndWritesHigherBuildVersion() throws Exception {
		Setting setting = IMEngine.getInstance().setting;
		// The first start stores build version 1; after the package's version code is raised to 2
		// and the app restarts, 2 must be stored, and the hrMax of 190 saved through updateProfile
		// must be read back.
		assertEquals(1, storedProfile().getBuildVersion());
		setting.setHrMax(190);
		setting.updateProfile(app);
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).setLongVersionCode(2);

		restart();
		setting = IMEngine.getInstance().setting;
		assertEquals(190, setting.getHrMax());
		assertEquals(3, setting.getPowerZone());
		assertEquals(2, storedProfile().getBuildVersion());
	}

	@Test
	public void formatsMetricImperialAndZones() {
		Profile profile = IMEngine.getInstance().setting.getProfile();
		// 1234 m shows in km with two decimals while 250 m stays in metres; 300 s per km prints as
		// 05: 00.
		assertEquals("1.23 km", Utils.formatDistance(1234, true));
		assertEquals("250 m", Utils.formatDistance(250, true));
		assertEquals("20.0 km/h", Utils.formatSpeed(20, 1, true));
		assertEquals(" 05: 00 / km", Utils.formatPace(300, true));
		assertEquals("123.5  kcal", Utils.formatCalories(123.45, true));
		assertEquals("01: 02: 05", Utils.formatTimeInterval(3725));

		profile.setMetric(false);
		// Once the profile is imperial, 1234 m / 1609.344 is about 0.767 mi, 20 km/h is about
		// 12.43 mph, and 300 s per km is about 482.8 s per mile, printed 08: 02.
		assertEquals("0.77 mi", Utils.formatDistance(1234, true));
		assertEquals("12.4 mph", Utils.formatSpeed(20, 1, true));
		assertEquals(" 08: 02 / mi", Utils.formatPace(300, true));

		IMFunctions functions = IMEngine.getInstance().functions;
		// HR zone 3 of 190 gives 133 to 152, which are 70% and 80% of 190. Power zone 5 of 250
		// gives 262 and 25000, which are 105% of 250 truncated and 100 times 250. HR zone 6 has a
		// max of 0.
		JSONObject hr = functions.getHRAlarmForHRMax(190, 3);
		assertEquals(133, hr.optInt("hrAlarmMin"));
		assertEquals(152, hr.optInt("hrAlarmMax"));
		JSONObject power = functions.getPowerAlarmForPowerMax(250, 5);
		assertEquals(262, power.optInt("powerAlarmMin"));
		assertEquals(25000, power.optInt("powerAlarmMax"));
		assertEquals(0, functions.getHRAlarmForHRMax(190, 6).optInt("hrAlarmMax"));
	}

	@Test
	public void voiceSpeaksEnabledCues() {
		IMEngine engine = IMEngine.getInstance();
		// With the speed cue off, the current speed 12 is not spoken while the average 10.0 is.
		engine.setting.setAudioCueSpeed(false);
		Training training = new Training();
		training.setSpeed(12);
		training.setSpeedAvg(10);
		training.setDistance(2345.6);
		training.setTimeInSec(3725);
		training.setHeart(140);
		training.setTrainingType(3);
		training.setObjectiveRatio(0.456);

		engine.voice.speakTrainingParameters(training);

		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// 2345.6 m is spoken as 2 kilometers 345 meters, 3725 s as 1 hour 2 minutes 5 seconds, and
		// 0.456 as 45 percent.
		assertEquals("Average speed : 10.0 kilometers per hour. Distance : 2 kilometers 345 meters. "
				+ "Time : 1 hour 2 minutes 5 seconds. Heart rate 140 beats per minute. Goal progression 45 percent. ",
				shadowOf(tts).getLastSpokenText());
	}

	@Test
	public void aggregatesAvgMinMaxOverTrainingPoints() throws Exception {
		IMEngine engine = IMEngine.getInstance();
		Training training = new Training();
		int[] seconds = { 0, 30, 61, 90, 125 };
		int[] metres = { 0, 100, 250, 400, 600 };
		int[] hearts = { 140, 120, 160, 150, 130 };
		for (int i = 0; i < seconds.length; i++) {
			ILocation location = new ILocation();
			// Each point carries the training's key, so training.getLocations returns these five.
			location.setTrainingPK(training.getTrainingPK());
			location.setCreated(seconds[i]);
			// created holds seconds and time holds the same instant in milliseconds.
			location.setTime(seconds[i] * 1000L);
			location.setDistance(metres[i]);
			location.setHeart(hearts[i]);
			location.setSpeed(3.5);
			DatabaseHelper.getInstance(app).getLocationDao().create(location);
		}
		ArrayList<ILocation> locations = new ArrayList<ILocation>(training.getLocations(app));

		JSONObject heart = engine.functions.getAggregate(locations, 6);
		// Type 6 reads heart: (140+120+160+150+130)/5 = 140, with 120 and 160 as the extremes.
		assertEquals(140, heart.getDouble("avg"), 1e-9);
		assertEquals(120, heart.getDouble("min"), 0);
		assertEquals(160, heart.getDouble("max"), 0);
		// distance per minute: 100 m, then 350 m
		JSONObject distance = engine.functions.getAggregate(locations, 2);
		// 225 is the mean of the two per-minute distances.
		assertEquals(225, distance.getDouble("avg"), 1e-9);
		assertEquals(100, distance.getDouble("min"), 0);
		assertEquals(350, distance.getDouble("max"), 0);
		// running's table interpolates each 30 s bucket's speed to itself: 100 m in 30 s, the lone
		// point's own 3.5 km/h, then 200 m in 35 s
		engine.setting.getProfile().setWeight(100);
		// 100 m in 30 s is 12 km/h and 200 m in 35 s is about 20.57 km/h, so the expected value is
		// about 36.07 with weight 100 and type 1.
		assertEquals(12 + 3.5 + 200 / 35.0 * 3.6, engine.functions.getCaloriesForLocations(locations, 1), 1e-9);
	}
}
