/*
 * Runs the app's cloud requests and its sync against an in-process cloud server, starting each
 * test from a fresh engine and database. A request goes through ConnectionManager, then
 * Cloud.settle waits for the request worker and the main-looper callbacks it posts, so the Answer
 * a test passed in is filled by then. Accounts are created on the server through the app's own
 * create-profile request, and trainings are written straight into the phone database. The sync
 * test then plays a second phone by restarting, deleting the database and copying the account's
 * profile ID and token.
 */
package com.garrerio.bluetooth.le.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.garrerio.bluetooth.le.R;
import com.garrerio.bluetooth.le.cloud.net.ConnectionManager;
import com.garrerio.bluetooth.le.cloud.net.Crypto;
import com.garrerio.bluetooth.le.cloud.net.ServerResponseListener;
import com.garrerio.bluetooth.le.cloud.net.UserReadableServerException;
import com.garrerio.bluetooth.le.cloud.request.Request;
import com.garrerio.bluetooth.le.cloud.request.RequestFactory;
import com.garrerio.bluetooth.le.engine.IMEngine;
import com.garrerio.bluetooth.le.entity.Setting;
import com.garrerio.bluetooth.le.orm.DatabaseHelper;
import com.garrerio.bluetooth.le.orm.entity.ILocation;
import com.garrerio.bluetooth.le.orm.entity.Lap;
import com.garrerio.bluetooth.le.orm.entity.Profile;
import com.garrerio.bluetooth.le.orm.entity.Training;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.CloudServer;

/** The app's requests and SyncManager against the cloud replacement. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
	private Application app;
	private CloudServer server;

	/** What a request handed to its listener. */
	static class Answer<T> implements ServerResponseListener<T> {
		T value;
		Throwable error;

		public void onServerResponse(T v) { value = v; }

		public void onServerError(Throwable e) { error = e; }
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Run before every test so no engine setting, database helper or server data from an
		// earlier test leaks in.
		server = Cloud.restart();
	}

	private static void call(Request r) throws Exception {
		ConnectionManager.Factory.getInstance().handleRequest(r);
		// Listener callbacks are posted to the main looper, so without settling here the Answer
		// fields would still be empty when a test reads them.
		Cloud.settle();
	}

	/** Creates the profile's account, with password "secret1", on the server. */
	public static Profile account(Profile p, String email) throws Exception {
		p.setEmail(email);
		// The password is hashed with the app's own Crypto before it is set.
		p.setMD5Password(Crypto.hashPassword("secret1"));
		p.setFirstName("Ann");
		Answer<Boolean> created = new Answer<Boolean>();
		call(RequestFactory.newCreateProfileRequest(p, created));
		assertEquals(Boolean.TRUE, created.value);
		// The same object is returned because the sync test later copies this profile's ID and
		// token key onto a second phone.
		return p;
	}

	/** A training on the phone with the given numbers of points and laps. */
	private Training training(int points, int laps) throws Exception {
		DatabaseHelper db = DatabaseHelper.getInstance(app);
		Training t = new Training();
		// The training is created first so its trainingPK exists to copy into each location and
		// lap.
		db.getTrainingDao().create(t);
		for (int i = 0; i < points; i++) {
			ILocation location = new ILocation();
			location.setTrainingPK(t.getTrainingPK());
			location.setLatitude(48.85);
			// Every point gets the same latitude, which the sync test checks after download.
			db.getLocationDao().create(location);
		}
		for (int i = 0; i < laps; i++) {
			Lap lap = new Lap();
			lap.setTrainingPK(t.getTrainingPK());
			// Every lap has distance 1000, checked after download.
			lap.setDistance(1000);
			db.getLapDao().create(lap);
		}
		return t;
	}

	@Test
	public void syncUploadsNewTrainingsAndDownloadsMissingOnes() throws Exception {
		Setting setting = IMEngine.getInstance().setting;
		Profile p = account(setting.getProfile(), "cy@example.com");
		setting.setCloudService(true);
		Training t = training(3, 2);
		SyncManager.getInstance().launchSync(app);
		Cloud.settle();
		// The phone row now carries the server's training ID, which differs from its local key;
		// the server must hold exactly that one ID for the account.
		int id = DatabaseHelper.getInstance(app).getTrainingDao().queryForId(t.getTrainingPK()).getTrainingID();
		assertEquals(Collections.singleton(id), server.trainings("cy@example.com").keySet());

		// Another phone, holding a training of its own, signs in to the same account: it gets the
		// training with all its points and laps, and keeps all of its own.
		Cloud.restart();
		// The restart has dropped the helper, so deleting the file leaves the next phone with no
		// trainings.
		app.deleteDatabase("garrerio.db");
		setting = IMEngine.getInstance().setting;
		// The second phone signs in only by profile ID and token key, with no password.
		setting.getProfile().setProfileID(p.getProfileID());
		setting.getProfile().setTokenKey(p.getTokenKey());
		setting.setCloudService(true);
		Training own = training(2, 2);
		SyncManager.getInstance().launchSync(app);
		Cloud.settle();
		// The downloaded training is found by the server-side ID read on the first phone.
		Training down = Training.getTrainings(Arrays.asList(id), app).get(0);
		assertEquals(3, down.getLocations(app).size());
		assertEquals(48.85, down.getLocations(app).get(0).getLatitude(), 0);
		assertEquals(2, down.getLaps(app).size());
		assertEquals(1000, down.getLaps(app).get(0).getDistance(), 0);
		// The phone's own training keeps its 2 points and 2 laps after the download.
		assertEquals(2, own.getLocations(app).size());
		assertEquals(2, own.getLaps(app).size());
	}

	@Test
	public void uploadAnsweredWithNoTrainingsIsAnErrorOnly() throws Exception {
		Answer<List<Training>> uploaded = new Answer<List<Training>>();
		// An upload of an empty training list.
		call(RequestFactory.newCreateTrainingsRequest(account(new Profile(), "dee@example.com"), new ArrayList<Training>(), uploaded, app));
		assertEquals(null, uploaded.value);
		// The listener sees only an error and no value.
		assertTrue(uploaded.error instanceof UserReadableServerException);
	}

	@Test
	public void unreachableServerAndHttpErrorAreToasted() throws Exception {
		IMEngine.getInstance().setting.setCloudService(true);
		// A server started on any free port and stopped at once gives a URL where nothing answers.
		CloudServer stopped = CloudServer.start(0);
		stopped.stop();
		// The system property redirects the app's cloud URL, so the sync fails to connect and
		// toasts network_error.
		System.setProperty("garrerio.cloud.url", stopped.url());
		SyncManager.getInstance().launchSync(app);
		Cloud.settle();
		assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());

		// The live server under a path it does not serve answers with an error, which is toasted
		// as server_error.
		System.setProperty("garrerio.cloud.url", server.url() + "missing/");
		SyncManager.getInstance().launchSync(app);
		Cloud.settle();
		assertEquals(app.getString(R.string.server_error), ShadowToast.getTextOfLatestToast());
	}
}
