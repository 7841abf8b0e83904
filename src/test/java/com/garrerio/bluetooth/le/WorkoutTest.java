package com.garrerio.bluetooth.le;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garrerio.bluetooth.le.engine.IMEngine;
import com.garrerio.bluetooth.le.orm.DatabaseHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WorkoutTest {
	private GarreRioApplication app;
	private WorkoutActivity activity;

	@Before
	public void setUp() throws Exception {
		app = (GarreRioApplication) RuntimeEnvironment.getApplication();
		restart();
	}

	/** Drops the process-wide engine and database helper, as a new process would: settings are read back. */
	private static void restart() throws Exception {
		Field engine = IMEngine.class.getDeclaredField("sharedObject");
		engine.setAccessible(true);
		engine.set(null, null);
		Field helper = DatabaseHelper.class.getDeclaredField("sInstance");
		helper.setAccessible(true);
		if (helper.get(null) != null) ((DatabaseHelper) helper.get(null)).close();
		helper.set(null, null);
	}

	private WorkoutActivity start(int activityType) {
		IMEngine.getInstance().setting.setActivityType(activityType);
		activity = Robolectric.buildActivity(WorkoutActivity.class).setup().get();
		return activity;
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void chooseActivity() throws Exception {
		start(1);
		activity.findViewById(R.id.btnActivity).performClick();
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		List<String> names = new ArrayList<String>();
		View walking = null;
		for (int row = 0; row < list.getAdapter().getCount(); row++) {
			View cell = list.getAdapter().getView(row, null, list);
			for (int slot : new int[] { R.id.textActivity1, R.id.textActivity2, R.id.textActivity3 }) {
				TextView text = (TextView) cell.findViewById(slot);
				if (((View) text.getParent()).getVisibility() == View.VISIBLE) names.add(text.getText().toString());
				if (text.getText().toString().equals("Walking")) walking = (View) text.getParent();
			}
		}
		assertEquals(17, names.size());
		walking.performClick();
		idle();
		assertEquals("Walking", ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString());
		restart();
		assertEquals(14, IMEngine.getInstance().setting.getActivityType());
	}
}
