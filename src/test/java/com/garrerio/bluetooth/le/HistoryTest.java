/*
 * Checks the history screen against trainings written straight to the database. setUp resets the
 * engine and database through restart, saves five trainings with save, and only then opens
 * HistoryActivity, so the list reads them. The row and text helpers get views from the list's
 * adapter, so each assertion reads what the adapter shows at a position. Item clicks must put the
 * chosen training in Constants.selectedTraining and start SummaryActivity. The month test also
 * switches to months and then opens one month's weeks.
 */
package com.garrerio.bluetooth.le;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrerio.bluetooth.le.adapter.WeekAdapter;
import com.garrerio.bluetooth.le.common.Constants;
import com.garrerio.bluetooth.le.engine.IMEngine;
import com.garrerio.bluetooth.le.orm.DatabaseHelper;
import com.garrerio.bluetooth.le.orm.entity.Training;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.text.SimpleDateFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The history's week and month lists over trainings saved through the app's DAOs.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
	private HistoryActivity activity;
	private ListView list;

	/** A fresh engine and database, which the screens' OrmLite helper shares. */
	static void restart() throws Exception {
		CoreTest.restart();
		IMEngine.getInstance();
		// The helper is registered only after the reset, so OpenHelperManager hands the screens
		// the helper that getInstance returns now, the one save writes through.
		OpenHelperManager.setHelper(DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()));
	}

	static Training save(String start, int type, double meters, double seconds, double kcal) throws Exception {
		Training t = new Training();
		// The start text is parsed in the default time zone into epoch milliseconds; a malformed
		// string throws ParseException and fails the setup.
		t.setStartDateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(start).getTime());
		t.setActivityType(type);
		t.setDistance(meters);
		t.setTimeInSec(seconds);
		t.setCalories(kcal);
		DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getTrainingDao().create(t);
		return t;
	}

	@Before
	public void setUp() throws Exception {
		restart();
		// The five trainings fall in four distinct weeks (the first two share one) and three
		// months. That fixes the list sizes: four week headers plus five rows give 9, and three
		// month headers plus three month rows give 6.
		save("2024-03-05 08:00", 1, 5000, 1800, 300);
		save("2024-03-07 08:00", 2, 20000, 2700, 400);
		save("2024-03-12 08:00", 14, 3000, 3600, 200);
		save("2024-02-20 08:00", 1, 4000, 1500, 100);
		save("2024-01-10 08:00", 1, 8000, 3000, 500);
		activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		list = activity.findViewById(R.id.listView);
	}

	private View row(int position) {
		// A null convertView makes the adapter build a fresh row on each call, so any position can
		// be read whether or not the list has laid it out.
		return list.getAdapter().getView(position, null, list);
	}

	private String text(int position, int id) {
		return ((TextView) row(position).findViewById(id)).getText().toString();
	}

	@Test
	public void weekListShowsNewestFirstUnderWeekHeadersAndOpensSummary() {
		// Rows run newest first with a header before each week: header, 3 km, header, 20 km, 5 km,
		// then the two older weeks.
		assertEquals(9, list.getAdapter().getCount());
		assertTrue(text(0, R.id.textHeader).endsWith("(11 Mar 2024 ~ 17 Mar 2024)"));
		assertEquals("3.00 km", text(1, R.id.textDistance));
		assertTrue(text(2, R.id.textHeader).endsWith("(04 Mar 2024 ~ 10 Mar 2024)"));
		assertEquals("20.00 km", text(3, R.id.textDistance));
		assertEquals("5.00 km", text(4, R.id.textDistance));
		assertEquals("300", text(4, R.id.textCalorie));

		list.performItemClick(row(3), 3, 0);
		assertEquals(20000, Constants.selectedTraining.getDistance(), 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SummaryActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void sundayTrainingOfAnUnknownActivityShowsInTheWeekItEnds() throws Exception {
		// Type 0 matches none of the saved types and falls on the Sunday evening that closes the
		// middle week. The header range shows that weeks run Monday to Sunday, so the training
		// stays in that week. It is newer than the 20 km ride, so it takes row 3 with the fallback
		// other icon.
		save("2024-03-10 18:00", 0, 1000, 600, 50);
		// A new activity is built so the list is queried again with the extra training.
		list = Robolectric.buildActivity(HistoryActivity.class).setup().get().findViewById(R.id.listView);
		assertTrue(text(2, R.id.textHeader).endsWith("(04 Mar 2024 ~ 10 Mar 2024)"));
		assertEquals("1.00 km", text(3, R.id.textDistance));
		ImageView icon = row(3).findViewById(R.id.imageActivity);
		assertEquals(R.drawable.stattistic_icon_stats_other, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void monthListTotalsEachMonthAndOpensItsWeeks() {
		activity.findViewById(R.id.layoutMonth).performClick();
		// March gives 5000 + 20000 + 3000 = 28000 m shown as 28.00 km, 1800 + 2700 + 3600 = 8100 s
		// shown as 2: 15: 00, and 300 + 400 + 200 = 900 kcal.
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("Mar 2024", text(0, R.id.textHeader));
		assertEquals("28.00 km", text(1, R.id.textDistance));
		assertEquals("2: 15: 00", text(1, R.id.textTime));
		assertEquals("900", text(1, R.id.textCalorie));
		ImageView up = row(1).findViewById(R.id.imageUp);
		// March's totals are above February's single training, giving a green arrow; February's
		// are below January's 8000 m, 3000 s and 500 kcal, giving a red one on row 3.
		assertEquals(R.drawable.stattistic_icon_stats_green_arrow, shadowOf(up.getDrawable()).getCreatedFromResId());
		up = row(3).findViewById(R.id.imageUp);
		assertEquals(R.drawable.stattistic_icon_stats_red_arrow, shadowOf(up.getDrawable()).getCreatedFromResId());

		list.performItemClick(row(1), 1, 0);
		// Opening March swaps in a WeekAdapter for that month only: two week headers plus three
		// trainings make 5, and row 4, the oldest, is the 5000 m one.
		assertTrue(list.getAdapter() instanceof WeekAdapter);
		assertEquals(5, list.getAdapter().getCount());
		list.performItemClick(row(4), 4, 0);
		assertEquals(5000, Constants.selectedTraining.getDistance(), 0);
		assertEquals(SummaryActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
