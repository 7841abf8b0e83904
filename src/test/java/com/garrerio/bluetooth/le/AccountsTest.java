/*
 * Robolectric tests that drive the account screens by typing into fields and clicking views. They
 * then check the server's stored profiles, toasts, dialogs and the local database. setUp gives
 * each test the CloudServer from Cloud.restart; account() fills it directly through server.answer,
 * and the tests read it through server.profile and server.resets. Navigation is checked by popping
 * the intent an activity started (next) and, where the flow goes on, by building that activity
 * from it (follow).
 */
package com.garrerio.bluetooth.le;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrerio.bluetooth.le.cloud.Cloud;
import com.garrerio.bluetooth.le.cloud.net.Crypto;
import com.garrerio.bluetooth.le.comp.wheel.WheelView;
import com.garrerio.bluetooth.le.engine.IMEngine;
import com.garrerio.bluetooth.le.entity.Setting;
import com.garrerio.bluetooth.le.home.HomeActivity;
import com.garrerio.bluetooth.le.orm.DatabaseHelper;
import com.garrerio.bluetooth.le.orm.entity.Profile;
import com.garrerio.bluetooth.le.orm.entity.Training;
import com.garrerio.bluetooth.le.util.Optional;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.CloudServer;

/** The account screens as a user reaches them, against the cloud replacement and the Facebook stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private CloudServer server;

	@Before
	public void setUp() throws Exception {
		// Kept in a field so that account() and the assertions use the same server the app's
		// requests reach.
		server = Cloud.restart();
	}

	/** The intent of the activity that the given one asked for, checked to name the expected one. */
	private static Intent next(Activity from, Class<? extends Activity> expected) {
		// getNextStartedActivity removes the intent it returns, so each started activity is
		// checked once; with none started, getComponent throws a NullPointerException.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Starts the activity that the given one asked for, as the system would. */
	private static <T extends Activity> T follow(Activity from, Class<T> expected) {
		// setup runs the create, start and resume steps with the started intent, so extras such as
		// EMAIL reach the new activity.
		return Robolectric.buildActivity(expected, next(from, expected)).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		// Every click is followed by Cloud.settle, so checks after click run only once that call
		// has returned.
		Cloud.settle();
	}

	private static String alert() {
		// Reads the most recently shown dialog, so a check after a click that showed none would
		// see an earlier message.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static WheelView wheel(Activity a, int layout) {
		// Each wheel is the first child of its layout container.
		return (WheelView) ((LinearLayout) a.findViewById(layout)).getChildAt(0);
	}

	/** An account on the server, with password "secret1", holding one training; answers its profile. */
	private JSONObject account(String email) throws Exception {
		Profile p = new Profile();
		p.setEmail(email);
		p.setMD5Password(Crypto.hashPassword("secret1"));
		p.setFirstName("Eve");
		p.setLastName("Stone");
		p.setWeight(61);
		p.setHeight(168);
		p.setAge(29);
		// createProfile takes the profile JSON plus a checksum built from the action name and the
		// email; its reply carries the profileID.
		JSONObject created = server.answer("createProfile", p.toJson().put("checkSumKey", Crypto.garreRioCheckSum("createProfile", email)));
		// The reply is copied through its string so created stays unchanged; one default Training
		// is added, and the checksum is keyed on the profileID as a string.
		server.answer("createTrainings", new JSONObject(created.toString()).put("trainings", new JSONArray().put(new Training().toJson(new Optional<Context>())))
				.put("checkSumKey", Crypto.garreRioCheckSum("createTrainings", "" + created.getInt("profileID"))));
		return server.profile(email);
	}

	private String registerAs(String email) throws Exception {
		Activity choice = Robolectric.buildActivity(LoginOrRegisterActivity.class).setup().get();
		click(choice, R.id.register);
		RegisterActivity register = follow(choice, RegisterActivity.class);
		// Rows hold email, password, confirmation and the expected message's resource name: empty
		// email, no @, mismatched confirmation, a five-letter password, then a valid row with
		// null. Only that last row starts ProfileActivity, which follow reads after the loop.
		String[][] wrong = { { "", "secret1", "secret1", "registrationErrorTitle" }, { "ann.example.com", "secret1", "secret1", "registrationErrorMessage2" },
				{ email, "secret1", "secret2", "registrationErrorMessage4" }, { email, "short", "short", "registrationErrorMessage3" }, { email, "secret1", "secret1", null } };
		for (String[] input : wrong) {
			type(register, R.id.etEmailaddress, input[0]);
			type(register, R.id.etPassword, input[1]);
			type(register, R.id.etConfirmPassword, input[2]);
			click(register, R.id.buttonRegister);
			if (input[3] != null)
				assertTrue(alert().contains(app.getString(app.getResources().getIdentifier(input[3], "string", app.getPackageName()))));
		}
		ProfileActivity profile = follow(register, ProfileActivity.class);
		assertEquals(email, profile.getIntent().getStringExtra("EMAIL"));
		type(profile, R.id.textLastName, "Lee");
		type(profile, R.id.textFirstName, "Ann");
		click(profile, R.id.buttonMale);
		click(profile, R.id.layoutImperial);
		// Wheel items 40, 70 and 20 come back as weight 70, height 170 and age 30 in the first
		// test, offsets of 30, 100 and 10.
		wheel(profile, R.id.layoutWeight).setCurrentItem(40);
		wheel(profile, R.id.layoutHeight).setCurrentItem(70);
		wheel(profile, R.id.layoutAge).setCurrentItem(20);
		click(profile, R.id.buttonRegister);
		// The screen the submit leads to: HomeActivity for a new email, LoginOrRegisterActivity
		// for a taken one.
		return shadowOf(profile).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void registerCreatesTheAccountThenATakenEmailIsRefused() throws Exception {
		// Read before registering: the expected isMan string is "0" when this was true and "1"
		// otherwise, after registerAs clicks buttonMale.
		boolean man = IMEngine.getInstance().setting.getProfile().isMan();
		assertEquals(HomeActivity.class.getName(), registerAs("ann@accounts.example"));
		JSONObject stored = server.profile("ann@accounts.example");
		assertEquals("Lee", stored.getString("lastname"));
		assertEquals("Ann", stored.getString("firstname"));
		assertEquals(man ? "0" : "1", stored.getString("isMan"));
		// registerAs clicked layoutImperial, so the stored profile is not metric.
		assertEquals("0", stored.getString("isMetric"));
		assertEquals(70, stored.getDouble("weight"), 0);
		assertEquals(170, stored.getDouble("height"), 0);
		assertEquals(30, stored.getInt("age"));
		assertEquals(Crypto.hashPassword("secret1"), stored.getString("loginPassword"));
		assertTrue(IMEngine.getInstance().setting.isCloudService());

		// The same email a second time replays the invalid rows, then ends at
		// LoginOrRegisterActivity with the error_email_exist toast.
		assertEquals(LoginOrRegisterActivity.class.getName(), registerAs("ann@accounts.example"));
		assertEquals(app.getString(R.string.error_email_exist), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logInFillsTheProfileAndSyncsAndWrongPasswordGoesBack() throws Exception {
		JSONObject stored = account("eve@accounts.example");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Here the dialog must equal the message exactly, unlike the contains check in registerAs.
		String[][] wrong = { { "", "secret1", "loginErrorTitle" }, { "eve.example.com", "secret1", "loginErrorMessage2" },
				{ "eve@accounts.example", "short", "loginErrorMessage3" } };
		for (String[] input : wrong) {
			type(login, R.id.etEmailaddress, input[0]);
			type(login, R.id.etPassword, input[1]);
			click(login, R.id.buttonLogin);
			assertEquals(app.getString(app.getResources().getIdentifier(input[2], "string", app.getPackageName())), alert());
		}
		type(login, R.id.etEmailaddress, "eve@accounts.example");
		type(login, R.id.etPassword, "secret1");
		click(login, R.id.buttonLogin);
		next(login, HomeActivity.class);
		Setting setting = IMEngine.getInstance().setting;
		Profile p = setting.getProfile();
		// Name, weight, height and age come from account(); isMan and isMetric, which account()
		// leaves unset, both read false.
		assertEquals("Stone Eve false false 61.0 168.0 29", p.getLastName() + " " + p.getFirstName() + " " + p.isMan() + " " + p.isMetric()
				+ " " + p.getWeight() + " " + p.getHeight() + " " + p.getAge());
		assertEquals(stored.getString("tokenKey"), p.getTokenKey());
		assertTrue(setting.isCloudService());
		// The one training that account() stored on the server is now one local row.
		assertEquals(1, DatabaseHelper.getInstance(app).getTrainingDao().countOf());

		// A fresh LoginActivity, as the first one has already moved on to HomeActivity.
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.etEmailaddress, "eve@accounts.example");
		type(login, R.id.etPassword, "secret2");
		click(login, R.id.buttonLogin);
		assertEquals(app.getString(R.string.error_incorrect_email_password), ShadowToast.getTextOfLatestToast());
		// A wrong password sends the user back to LoginOrRegisterActivity, which follow also
		// builds.
		follow(login, LoginOrRegisterActivity.class);
	}

	@Test
	public void facebookSignInCreatesTheAccount() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.facebook);
		next(login, HomeActivity.class);
		assertEquals("Stand-in", IMEngine.getInstance().setting.getProfile().getFirstName());
		// The server now holds the account under the email the Facebook sign-in supplies, and it
		// shares its tokenKey with the app's profile.
		JSONObject stored = server.profile("standin@example.com");
		assertEquals("User", stored.getString("lastname"));
		assertEquals(IMEngine.getInstance().setting.getProfile().getTokenKey(), stored.getString("tokenKey"));
		// A round trip through Profile.fromJson and toJson carries the verified flag as "1".
		assertEquals("1", Profile.fromJson(stored).toJson().getString("facebookMeVerified"));
	}

	@Test
	public void resetPasswordChecksTheEmailAndAsksTheServer() throws Exception {
		// A known account, so that only the unknown address later meets
		// error_email_does_not_exist.
		account("flo@accounts.example");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.forgotPassword);
		ResetPasswordActivity reset = follow(login, ResetPasswordActivity.class);
		type(reset, R.id.etEmailaddress, "flo.example.com");
		click(reset, R.id.buttonReset);
		assertEquals(app.getString(R.string.loginErrorMessage2), alert());
		type(reset, R.id.etEmailaddress, "flo@accounts.example");
		click(reset, R.id.buttonReset);
		// server.resets records each address a reset was asked for; both checks sit in one list so
		// a failure shows them together.
		assertEquals(Arrays.asList(true, app.getString(R.string.success)), Arrays.asList(server.resets().contains("flo@accounts.example"), ShadowToast.getTextOfLatestToast()));

		reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
		type(reset, R.id.etEmailaddress, "nobody@example.com");
		click(reset, R.id.buttonReset);
		assertEquals(app.getString(R.string.error_email_does_not_exist), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void returningUserGoesStraightHome() throws Exception {
		// A token with cloud service on is all this test sets for SplashActivity to go straight to
		// HomeActivity.
		IMEngine.getInstance().setting.getProfile().setTokenKey("token");
		IMEngine.getInstance().setting.setCloudService(true);
		next(Robolectric.buildActivity(SplashActivity.class).setup().get(), HomeActivity.class);
	}

	@Test
	public void editProfileRefreshesFromServerThenSavesAndSyncs() throws Exception {
		JSONObject stored = account("gil@accounts.example");
		Setting setting = IMEngine.getInstance().setting;
		// Points the local profile at the server account so ProfileActivity loads it; the
		// Cloud.settle after setup lets the name Eve arrive before the check.
		setting.getProfile().setProfileID(stored.getInt("profileID"));
		setting.getProfile().setTokenKey(stored.getString("tokenKey"));
		setting.setCloudService(true);
		ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class, new Intent(app, ProfileActivity.class)).setup();
		ProfileActivity profile = controller.get();
		Cloud.settle();
		assertEquals("Eve", ((TextView) profile.findViewById(R.id.textFirstName)).getText().toString());
		// Item 50 becomes weight 80, the same offset of 30 as in registration.
		wheel(profile, R.id.layoutWeight).setCurrentItem(50);
		click(profile, R.id.buttonRegister);
		assertEquals(80, server.profile("gil@accounts.example").getDouble("weight"), 0);
		assertEquals(1, DatabaseHelper.getInstance(app).getTrainingDao().countOf());
		// Tearing the activity down before reading local row 1 lets the saved weight of 80 be
		// checked there.
		controller.pause().stop().destroy();
		assertEquals(80, DatabaseHelper.getInstance(app).getProfileDao().queryForId(1).getWeight(), 0);
	}

	@Test
	public void changeEmailRefusesOneWithoutAtAndSendsAGoodOneToTheCloud() throws Exception {
		JSONObject stored = account("hal@accounts.example");
		Setting setting = IMEngine.getInstance().setting;
		setting.getProfile().setProfileID(stored.getInt("profileID"));
		setting.getProfile().setTokenKey(stored.getString("tokenKey"));
		setting.setCloudService(true);
		Activity editor = Robolectric.buildActivity(EmailEditorActivity.class, new Intent(app, EmailEditorActivity.class)).setup().get();
		type(editor, R.id.emaileditor, "new.example.com");
		click(editor, R.id.buttonEdit);
		assertEquals("Invalid email address!", ShadowToast.getTextOfLatestToast());
		type(editor, R.id.emaileditor, "new@example.com");
		click(editor, R.id.buttonEdit);
		// The account moves to the new address under the same profileID, and the old address no
		// longer finds a profile.
		assertEquals(stored.getInt("profileID"), server.profile("new@example.com").getInt("profileID"));
		assertEquals(null, server.profile("hal@accounts.example"));
		click(editor, R.id.backbtn);
		assertEquals("new@example.com", DatabaseHelper.getInstance(app).getProfileDao().queryForId(1).getEmail());
	}
}
