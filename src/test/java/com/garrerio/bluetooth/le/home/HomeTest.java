/*
 * Drives the home screens through the real tab UI: shadows with no implementations let the real
 * TabHost, TabSpec and TabActivity code run, and TabActivities builds each tab's activity once and
 * resumes it on later visits. Each test reaches home the way a first-time user does, through the
 * login screen's "simply visit", switches tabs by clicking indicators, and finds icons by walking
 * the window's views keyed by their title text. Started screens are read in order from the shadow
 * application's queue of started intents, and dialogs from the latest shadow alert dialog.
 * CoreTest.restart before each test resets the engine, whose setting and shared preferences some
 * tests change before starting home.
 */
package com.garrerio.bluetooth.le.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import com.garrerio.bluetooth.le.CoreTest;
import com.garrerio.bluetooth.le.GarreRioApplication;
import com.garrerio.bluetooth.le.HeartZoneActivity;
import com.garrerio.bluetooth.le.HistoryActivity;
import com.garrerio.bluetooth.le.LoginOrRegisterActivity;
import com.garrerio.bluetooth.le.PowerZoneActivity;
import com.garrerio.bluetooth.le.ProfileActivity;
import com.garrerio.bluetooth.le.R;
import com.garrerio.bluetooth.le.SettingActivity;
import com.garrerio.bluetooth.le.WatchZActivity;
import com.garrerio.bluetooth.le.WorkoutActivity;
import com.garrerio.bluetooth.le.engine.IMEngine;
import com.garrerio.bluetooth.le.home.view.IconView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Home as the user reaches it: the tab screen, the collection and market icon pages, the banners,
 * adding and removing icons, outside apps, and the old menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HomeTest.RealTabHost.class, HomeTest.RealTabSpec.class, HomeTest.RealTabActivity.class,
		HomeTest.TabActivities.class})
public class HomeTest {
	/** Robolectric's own tab shadows draw no indicators and start no tab activities: these run the real ones. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	// Empty shadow: every TabSpec call runs the framework code.
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	// Empty shadow over ShadowActivity, so TabActivity's own methods run.
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	/** Starts a tab's activity into its window as a tab host does (the framework's way needs a device). */
	@Implements(LocalActivityManager.class)
	public static class TabActivities {
		/**
		 * One controller per tab id, so a tab visited twice reuses the same activity and its
		 * state.
		 */
		private final Map<String, ActivityController<? extends Activity>> started = new HashMap<String, ActivityController<? extends Activity>>();
		/**
		 * The tab activity currently in front, or null before the first tab is shown.
		 */
		private ActivityController<? extends Activity> resumed;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws Exception {
			// Pauses the previous tab first, so at most one tab activity is resumed at a time.
			if (resumed != null) resumed.pause();
			resumed = started.get(id);
			if (resumed == null) {
				// The screen class comes from the intent's explicit component.
				Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				// Built only as far as postCreate; resume happens below so a revisited tab is
				// resumed again.
				started.put(id, resumed = Robolectric.buildActivity(screen, intent).create().start().postCreate(null));
			}
			// The returned window is what the tab host places into its content area.
			return resumed.resume().get().getWindow();
		}

		@Implementation
		protected Activity getActivity(String id) {
			// Only valid for an id already passed to startActivity; any other id has no
			// controller.
			return started.get(id).get();
		}
	}

	private GarreRioApplication app;

	@Before
	public void setUp() throws Exception {
		app = (GarreRioApplication) RuntimeEnvironment.getApplication();
		CoreTest.restart();
	}

	/** The icons a screen shows, by label, once its pages are laid out. */
	private static Map<String, IconView> icons(Activity screen) {
		// Idling lets the pagers lay out their pages, so their icons exist before the walk.
		shadowOf(Looper.getMainLooper()).idle();
		// Insertion order follows the view tree, so tests can compare labels in display order; a
		// repeated label keeps only the last icon.
		Map<String, IconView> found = new LinkedHashMap<String, IconView>();
		collect(screen.getWindow().getDecorView(), found);
		return found;
	}

	private static void collect(View view, Map<String, IconView> found) {
		if (view instanceof IconView) {
			View cell = (View) view.getParent();
			// The label is the textTitle view in the icon's parent cell.
			found.put(((TextView) cell.findViewById(R.id.textTitle)).getText().toString(), (IconView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), found);
		}
	}

	/** LoginOrRegisterActivity's "simply visit", the way a first-time user reaches home. */
	private HomeActivity start() {
		Activity login = Robolectric.buildActivity(LoginOrRegisterActivity.class).setup().get();
		login.findViewById(R.id.simplyvisit).performClick();
		// Clicking simply-visit must start HomeActivity, and that intent is reused to build it.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(HomeActivity.class, next).setup().get();
	}

	private static Activity tab(HomeActivity home, int index) {
		// The indicator click makes the tab host call the shadow startActivity for that tab.
		home.getTabWidget().getChildAt(index).performClick();
		return home.getLocalActivityManager().getActivity(home.getTabHost().getCurrentTabTag());
	}

	private void assertStarted(Class<?> screen) {
		// Taking the next started intent removes it from the queue, so consecutive asserts check
		// consecutive starts.
		assertEquals(screen.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	private void install(String pkg) {
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.applicationInfo = new ApplicationInfo();
		// The package name is set on both the activity and its application info, and the activity
		// is pkg + ".Main".
		launcher.activityInfo.packageName = launcher.activityInfo.applicationInfo.packageName = pkg;
		launcher.activityInfo.name = pkg + ".Main";
		// Registers the entry as a result of the launcher query, so the app sees the package as
		// installed.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
	}

	private int titleColour(HomeActivity home, int index) {
		return ((TextView) home.getTabWidget().getChildAt(index).findViewById(android.R.id.title)).getCurrentTextColor();
	}

	@Test
	public void simplyVisitOpensCollectionTabAndMarketSwapsTitleColours() {
		HomeActivity home = start();
		int gray = app.getResources().getColor(R.color.DARK_GRAY_COLOR), white = 0xFFFFFFFF;
		assertEquals("collection", home.getTabHost().getCurrentTabTag());
		// The current tab's title is dark gray and the other is white; switching tabs swaps them.
		assertEquals(gray, titleColour(home, 0));
		assertEquals(white, titleColour(home, 1));
		tab(home, 1);
		assertEquals("market", home.getTabHost().getCurrentTabTag());
		assertEquals(white, titleColour(home, 0));
		assertEquals(gray, titleColour(home, 1));
	}

	@Test
	public void collectionIconsAndProfileButtonOpenTheirScreens() {
		Activity collection = tab(start(), 0);
		Map<String, IconView> icons = icons(collection);
		assertEquals(Arrays.asList("Activity", "History", "Settings"), new ArrayList<String>(icons.keySet()));
		// A different activity type is set first so the reset to 1 by the Activity icon can be
		// seen.
		IMEngine.getInstance().setting.setActivityType(5);
		icons.get("Activity").performClick();
		assertStarted(WorkoutActivity.class);
		assertEquals(1, IMEngine.getInstance().setting.getActivityType());
		icons.get("History").performClick();
		assertStarted(HistoryActivity.class);
		icons.get("Settings").performClick();
		assertStarted(SettingActivity.class);
		collection.findViewById(R.id.btnProfile).performClick();
		assertStarted(ProfileActivity.class);
	}

	@Test
	public void bannerMovesOnByItselfAndOpensItsLink() {
		Activity market = tab(start(), 1);
		ViewPager banner = (ViewPager) market.findViewById(R.id.adview_pager);
		assertEquals(0, banner.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		// After 5 s of looper time the banner has moved by itself from page 0 to page 1.
		assertEquals(1, banner.getCurrentItem());
		ViewGroup dots = (ViewGroup) market.findViewById(R.id.adviewGroup);
		// The dot for the shown page uses the focused drawable, the others the unfocused one.
		assertEquals(R.drawable.point_focused, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.point_unfocused, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		assertEquals("http://www.vendor.example/dual-heart-strap", tapBanner(banner, R.drawable.dual_english));

		ActivityController<MarketActivity> left = Robolectric.buildActivity(MarketActivity.class).setup();
		// A market screen destroyed at once.
		left.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		// Its banner is still on page 0 after 5 s, so its automatic paging does not run once the
		// screen is destroyed.
		assertEquals(0, ((ViewPager) left.get().findViewById(R.id.adview_pager)).getCurrentItem());
	}

	@Test
	@Config(qualifiers = "fr")
	public void frenchBannersShowFrenchArtAndLinks() {
		ViewPager banner = (ViewPager) tab(start(), 1).findViewById(R.id.adview_pager);
		assertEquals("http://www.vendor.example/fr/dual-heart-strap", tapBanner(banner, R.drawable.dual_french));
	}

	/** Taps the banner page showing the art, and gives the link it opens. */
	private String tapBanner(ViewPager banner, int art) {
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < banner.getChildCount(); i++)
			if (shadowOf(banner.getChildAt(i).getBackground()).getCreatedFromResId() == art)
				banner.getChildAt(i).performClick();
		Intent link = shadowOf(app).getNextStartedActivity();
		// The tap must open the link as an ACTION_VIEW intent.
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		return link.getDataString();
	}

	@Test
	public void addingWatchZInMarketPutsItOnCollection() {
		HomeActivity home = start();
		Activity market = tab(home, 1);
		icons(market).get("WatchZ").performClick();
		AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.addicon_message), shadowOf(add).getMessage().toString());
		// "Yes" sits on the negative button, which confirms the add.
		assertEquals("Yes", add.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		add.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// WatchZ leaves the market pages.
		assertEquals(Arrays.asList("Zen", "Fitcrew"), new ArrayList<String>(icons(market).keySet()));
		Map<String, IconView> icons = icons(tab(home, 0));
		// It is appended after the three built-in collection icons.
		assertEquals(Arrays.asList("Activity", "History", "Settings", "WatchZ"), new ArrayList<String>(icons.keySet()));
		icons.get("WatchZ").performClick();
		assertStarted(WatchZActivity.class);
	}

	@Test
	public void outsideAppsOpenStorePageUntilInstalledThenLaunch() {
		// Installed before home starts, so Fitcrew shows on the collection and not in the market.
		install("com.garrerio.fitcrew");
		HomeActivity home = start();
		Map<String, IconView> market = icons(tab(home, 1));
		assertEquals(Arrays.asList("WatchZ", "Zen"), new ArrayList<String>(market.keySet()));
		market.get("Zen").performClick();
		// Zen is not installed, so its icon opens a store page instead of launching.
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.imazecorp.zen", store.getDataString());
		IconView fitcrew = icons(tab(home, 0)).get("Fitcrew");
		fitcrew.performClick();
		// An installed app launches its launcher activity.
		assertEquals("com.garrerio.fitcrew.Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		fitcrew.performLongClick();
		// A long press on an installed outside app asks about uninstalling it.
		assertEquals(app.getString(R.string.uninstallicon_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void longPressOnWatchZRemovesItWithoutOpeningIt() {
		// Setting this preference before start puts WatchZ on the collection page.
		IMEngine.getInstance().mSelectSharedPreference.edit().putBoolean("WatchZ", true).commit();
		Activity collection = tab(start(), 0);
		IconView watch = icons(collection).get("WatchZ");
		long down = SystemClock.uptimeMillis();
		watch.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Advancing past the long-press timeout before the touch is released makes the press a
		// long one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		watch.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// No screen opens, because the long press consumes the tap.
		assertNull(shadowOf(app).getNextStartedActivity());
		AlertDialog remove = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.removeicon_message), shadowOf(remove).getMessage().toString());
		// The negative button confirms the removal.
		remove.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(Arrays.asList("Activity", "History", "Settings"), new ArrayList<String>(icons(collection).keySet()));
	}

	@Test
	public void oldMenuButtonsOpenTheirScreens() {
		// The older HomeActivity in the base package, the button menu, opened with an explicit
		// intent.
		Activity menu = Robolectric.buildActivity(com.garrerio.bluetooth.le.HomeActivity.class,
				new Intent(app, com.garrerio.bluetooth.le.HomeActivity.class)).setup().get();
		// The two arrays are parallel: button i must start screen i, and the last button opens the
		// new home.
		int[] buttons = {R.id.btnWorkout, R.id.btnPersonal, R.id.btnPowerZone, R.id.btnHrZone, R.id.btnHistory, R.id.btnSetting, R.id.btnHome};
		Class<?>[] screens = {WorkoutActivity.class, ProfileActivity.class, PowerZoneActivity.class, HeartZoneActivity.class,
				HistoryActivity.class, SettingActivity.class, HomeActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			menu.findViewById(buttons[i]).performClick();
			assertStarted(screens[i]);
		}
		// Leaving through the buttons finishes the menu.
		assertTrue(menu.isFinishing());
	}
}
