/*
 * Starts the app as the launcher does and follows the screens each one asks for. launch resolves
 * and builds the single launcher activity. follow checks the class a screen started and builds it.
 * ttsCheck checks that the splash's first request is a speech data check, which tests answer with
 * receiveResult, pass or fail. The installed preference decides whether the intro pages show or
 * forward straight to the splash. Some waits sleep in real time, because the splash forwards only
 * after a wait.
 */
package com.garrerio.bluetooth.le;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.speech.tts.TextToSpeech;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start as a phone's launcher makes it: the manifest's launcher activity, the intro,
 * the splash screen with its speech data check. `mvn test -Dtest=StartTest` starts the app here.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Launches the activity that the launcher lists for this package, as a tap on its icon does. */
	private Activity launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
		// Exactly one activity must answer MAIN with LAUNCHER for this package. Its class comes
		// from the manifest, and the same intent, made explicit, starts it.
		assertEquals(1, found.size());
		Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
		return Robolectric.buildActivity(launcher, main.setClassName(app, launcher.getName())).setup().get();
	}

	/** Starts the activity that the given one asked for, as the system would. */
	private static Activity follow(Activity from, Class<? extends Activity> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// A null intent, meaning nothing was started, fails here with an exception; a different
		// class fails the assertion.
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	private static Intent ttsCheck(Activity splash) {
		Intent check = shadowOf(splash).getNextStartedActivity();
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
		return check;
	}

	@Test
	public void firstLaunchShowsIntroThenSplashThenLoginOrRegister() throws Exception {
		Activity intro = launch();
		ViewPager pager = (ViewPager) intro.findViewById(R.id.whatsnew_viewpager);
		assertEquals(5, pager.getAdapter().getCount());
		// Index 4 is the fifth and last page, and its indicator page4 then shows the focused dot.
		pager.setCurrentItem(4);
		assertEquals(R.drawable.point_focused, shadowOf(((ImageView) intro.findViewById(R.id.page4)).getDrawable()).getCreatedFromResId());
		// Start records INSTALLED as FINISH, so later launches skip the intro, and then finishes
		// the intro.
		intro.findViewById(R.id.startBtn).performClick();
		assertEquals("FINISH", app.getSharedPreferences("installed", Context.MODE_PRIVATE).getString("INSTALLED", ""));
		assertTrue(intro.isFinishing());

		Activity splash = follow(intro, SplashActivity.class);
		shadowOf(splash).receiveResult(ttsCheck(splash), TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
		Intent next = null;
		// Up to 100 sleeps of 100 ms, about ten seconds of real time, while the splash waits
		// before forwarding; a null left after that fails the next line.
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(100);
			next = shadowOf(splash).getNextStartedActivity();
		}
		assertEquals(LoginOrRegisterActivity.class.getName(), next.getComponent().getClassName());
		// Building the next screen checks that it starts without error.
		Robolectric.buildActivity(LoginOrRegisterActivity.class, next).setup();
	}

	@Test
	public void backDuringTheSplashWaitOpensNothing() throws Exception {
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
		Activity splash = controller.get();
		shadowOf(splash).receiveResult(ttsCheck(splash), TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
		// Back is pressed during the wait and the splash is torn down. The 3.5 s sleep gives any
		// pending forward time to fire, and none may have.
		splash.onBackPressed();
		controller.pause().stop().destroy();
		Thread.sleep(3500);
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
	}

	/** Chinese outside mainland China gets the traditional-script pages, and the common fourth page. */
	@Test
	@Config(qualifiers = "zh-rTW")
	public void introPagesFollowTheLocale() throws Exception {
		ViewPager pager = (ViewPager) launch().findViewById(R.id.whatsnew_viewpager);
		Set<Integer> shown = new HashSet<Integer>();
		// The pager keeps only pages near the current one as children, so each page is made
		// current in turn and the backgrounds of its present children are gathered into a set.
		for (int page = 0; page < 5; page++) {
			pager.setCurrentItem(page);
			for (int i = 0; i < pager.getChildCount(); i++)
				shown.add(shadowOf(pager.getChildAt(i).findViewById(R.id.imageview).getBackground()).getCreatedFromResId());
		}
		assertEquals(new HashSet<Integer>(Arrays.asList(R.drawable.w01_zht, R.drawable.w02_zht, R.drawable.w03_zht, R.drawable.w04, R.drawable.w05_zht)), shown);
	}

	@Test
	public void laterLaunchForwardsToSplash() throws Exception {
		// With the install finished, the launcher activity finishes at once and starts the splash.
		app.getSharedPreferences("installed", Context.MODE_PRIVATE).edit().putString("INSTALLED", "FINISH").commit();
		Activity intro = launch();
		assertTrue(intro.isFinishing());
		follow(intro, SplashActivity.class);
	}

	@Test
	public void failedSpeechCheckAsksToInstallSpeechData() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// A failed check shows a toast, starts the install action and finishes the splash.
		shadowOf(splash).receiveResult(ttsCheck(splash), TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, new Intent());
		assertEquals("Need to install TTS Engine first!", ShadowToast.getTextOfLatestToast());
		assertTrue(splash.isFinishing());
		assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(splash).getNextStartedActivity().getAction());
	}
}
