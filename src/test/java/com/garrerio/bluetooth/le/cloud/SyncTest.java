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
import com.garrerio.bluetooth.le.util.Optional;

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
		server = Cloud.restart();
	}

	private static void call(Request r) throws Exception {
		ConnectionManager.Factory.getInstance().handleRequest(r);
		Cloud.settle();
	}

	private String message(Answer<?> answer) {
		return ((UserReadableServerException) answer.error).getLocalisedMessage(app);
	}

	/** Creates the profile's account, with password "secret1", on the server. */
	public static Profile account(Profile p, String email) throws Exception {
		p.setEmail(email);
		p.setMD5Password(Crypto.hashPassword("secret1"));
		p.setFirstName("Ann");
		Answer<Boolean> created = new Answer<Boolean>();
		call(RequestFactory.newCreateProfileRequest(p, created));
		assertEquals(Boolean.TRUE, created.value);
		return p;
	}

	@Test
	public void createLogInAndWrongPassword() throws Exception {
		Profile p = account(new Profile(), "ann@example.com");
		Answer<Optional<Profile>> login = new Answer<Optional<Profile>>();
		call(RequestFactory.newCheckLoginRequest("ann@example.com", "secret1", login));
		assertEquals("Ann", login.value.get().getFirstName());
		assertEquals(p.getTokenKey(), login.value.get().getTokenKey());

		login = new Answer<Optional<Profile>>();
		call(RequestFactory.newCheckLoginRequest("ann@example.com", "secret2", login));
		assertTrue(login.value.isEmpty());
		Answer<Boolean> again = new Answer<Boolean>();
		call(RequestFactory.newCreateProfileRequest(p, again));
		assertEquals(app.getString(R.string.error_email_exist), message(again));
	}

	@Test
	public void readAndUpdateProfile() throws Exception {
		Profile p = account(new Profile(), "bob@example.com");
		p.setWeight(82);
		call(RequestFactory.newUpdateProfileRequest(p, new Answer<Boolean>()));
		Profile phone = new Profile();
		phone.setProfileID(p.getProfileID());
		phone.setTokenKey(p.getTokenKey());
		call(RequestFactory.newGetProfileRequest(phone, new Answer<Boolean>()));
		assertEquals(82, phone.getWeight(), 0);
		assertEquals("Ann", phone.getFirstName());
	}

	/** A training on the phone with the given numbers of points and laps. */
	private Training training(int points, int laps) throws Exception {
		DatabaseHelper db = DatabaseHelper.getInstance(app);
		Training t = new Training();
		db.getTrainingDao().create(t);
		for (int i = 0; i < points; i++) {
			ILocation location = new ILocation();
			location.setTrainingPK(t.getTrainingPK());
			location.setLatitude(48.85);
			db.getLocationDao().create(location);
		}
		for (int i = 0; i < laps; i++) {
			Lap lap = new Lap();
			lap.setTrainingPK(t.getTrainingPK());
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
		int id = DatabaseHelper.getInstance(app).getTrainingDao().queryForId(t.getTrainingPK()).getTrainingID();
		assertEquals(Collections.singleton(id), server.trainings("cy@example.com").keySet());

		// Another phone, holding a training of its own, signs in to the same account: it gets the
		// training with all its points and laps, and keeps all of its own.
		Cloud.restart();
		app.deleteDatabase("garrerio.db");
		setting = IMEngine.getInstance().setting;
		setting.getProfile().setProfileID(p.getProfileID());
		setting.getProfile().setTokenKey(p.getTokenKey());
		setting.setCloudService(true);
		Training own = training(2, 2);
		SyncManager.getInstance().launchSync(app);
		Cloud.settle();
		Training down = Training.getTrainings(Arrays.asList(id), app).get(0);
		assertEquals(3, down.getLocations(app).size());
		assertEquals(48.85, down.getLocations(app).get(0).getLatitude(), 0);
		assertEquals(2, down.getLaps(app).size());
		assertEquals(1000, down.getLaps(app).get(0).getDistance(), 0);
		assertEquals(2, own.getLocations(app).size());
		assertEquals(2, own.getLaps(app).size());
	}

	@Test
	public void deleteTrainingAndAskPasswordReset() throws Exception {
		Profile p = account(new Profile(), "dee@example.com");
		Training t = new Training();
		Answer<List<Training>> uploaded = new Answer<List<Training>>();
		call(RequestFactory.newCreateTrainingsRequest(p, Arrays.asList(t), uploaded, app));
		assertEquals(1, server.trainings("dee@example.com").size());
		call(RequestFactory.newDeleteTrainingRequest(p, t, new Answer<Boolean>()));
		assertTrue(server.trainings("dee@example.com").isEmpty());

		call(RequestFactory.newForgetPasswordRequest("dee@example.com", new Answer<Boolean>()));
		assertTrue(server.resets().contains("dee@example.com"));
		Answer<Boolean> unknown = new Answer<Boolean>();
		call(RequestFactory.newForgetPasswordRequest("nobody@example.com", unknown));
		assertEquals(app.getString(R.string.error_email_does_not_exist), message(unknown));
	}

	@Test
	public void unreachableServerAndHttpErrorAreToasted() throws Exception {
		IMEngine.getInstance().setting.setCloudService(true);
		CloudServer stopped = CloudServer.start(0);
		stopped.stop();
		System.setProperty("garrerio.cloud.url", stopped.url());
		SyncManager.getInstance().launchSync(app);
		Cloud.settle();
		assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());

		System.setProperty("garrerio.cloud.url", server.url() + "missing/");
		SyncManager.getInstance().launchSync(app);
		Cloud.settle();
		assertEquals(app.getString(R.string.server_error), ShadowToast.getTextOfLatestToast());
	}
}
