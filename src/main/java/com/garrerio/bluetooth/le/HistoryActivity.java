/*
 * Screen that lists saved trainings from the ORMLite training table in a pinned-header list,
 * either grouped by week or as monthly totals. isWeekView picks which grouping loadList builds,
 * and loadList runs on create, on every resume and when the week/month tabs switch. In month view,
 * a tap on a month replaces the list with that month's trainings grouped by week, and
 * isMonthHeader records that switch so the next tap opens a training. Tapping a training stores it
 * in Constants.selectedTraining and opens SummaryActivity, which is how the chosen training
 * reaches that screen.
 */
package com.garrerio.bluetooth.le;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrerio.bluetooth.le.adapter.MonthAdapter;
import com.garrerio.bluetooth.le.adapter.WeekAdapter;
import com.garrerio.bluetooth.le.common.Constants;
import com.garrerio.bluetooth.le.common.Utils;
import com.garrerio.bluetooth.le.entity.MonthData;
import com.garrerio.bluetooth.le.entity.WeekData;
import com.garrerio.bluetooth.le.orm.DatabaseHelper;
import com.garrerio.bluetooth.le.orm.entity.Training;
import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;

public class HistoryActivity extends OrmLiteBaseActivity<DatabaseHelper> implements View.OnClickListener {
	// views
	private Button btnWorkout;
	private ImageButton btnNav, btnHome;
	private LinearLayout layoutWeek, layoutMonth;
	private TextView textWeek, textMonth;
	private PinnedHeaderListView listView;
	
	/**
	 * True while week grouping is shown; changeType flips it.
	 */
	private boolean isWeekView = true;
	private WeekAdapter weekListAdapter;
	private MonthAdapter monthListAdapter;
	/**
	 * True while the month list is shown; false after drilling into a month's weeks.
	 */
	private boolean isMonthHeader = true;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_history);
        
        initComponent();
		// onResume also calls loadList, so the list is rebuilt again right after creation. That
		// later call is what picks up trainings saved while this screen was in the background.
		loadList();
		initLabels();
    }
	
	private void initComponent() {
		btnWorkout = (Button) findViewById(R.id.btnWorkout);
		btnWorkout.setOnClickListener(this);
		
		btnNav = (ImageButton) findViewById(R.id.btnNav);
		
		btnHome = (ImageButton) findViewById(R.id.btnHome);
		btnHome.setOnClickListener(this);
		
		listView = (PinnedHeaderListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {

			@Override
			public void onSectionClick(AdapterView<?> adapterView, View view,
					int section, long id) {
			}

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int section, int position, long id) {
				// section and position index into weekListAdapter, whichever list it currently
				// shows.
				if(isWeekView) {
					Constants.selectedTraining = (Training) weekListAdapter.getItem(section, position);
					
					final Intent intent = new Intent(getApplicationContext(), SummaryActivity.class);
					startActivity(intent);
				} else {
					// In month view, the first tap on a month swaps in that month's weeks and
					// clears isMonthHeader, so later taps open trainings. loadList sets it back
					// to true.
					if(isMonthHeader) {
						isMonthHeader = false;
						MonthData monthData = (MonthData) monthListAdapter.getItem(section, position);
						weekListAdapter = new WeekAdapter(getApplicationContext(), getWeekDatas(monthData.getStartTime(), monthData.getEndTime()));
						listView.setAdapter(weekListAdapter);
					} else {
						// weekListAdapter here is the one built for the tapped month.
						Constants.selectedTraining = (Training) weekListAdapter.getItem(section, position);
						
						final Intent intent = new Intent(getApplicationContext(), SummaryActivity.class);
						startActivity(intent);
					}
				}
			}
		});
		
		layoutWeek = (LinearLayout) findViewById(R.id.layoutWeek);
		layoutMonth = (LinearLayout) findViewById(R.id.layoutMonth);
		
		textWeek = (TextView) findViewById(R.id.textWeek);
		textMonth = (TextView) findViewById(R.id.textMonth);
		
		btnNav.setOnClickListener(this);
		
		layoutWeek.setOnClickListener(this);
		layoutMonth.setOnClickListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		loadList();
	}
	
	private void loadList() {
		if(isWeekView) {
			weekListAdapter = new WeekAdapter(this, getWeekDatas());
			listView.setAdapter(weekListAdapter);
		} else {
			isMonthHeader = true;
			monthListAdapter = new MonthAdapter(this, getMonthDatas());
			listView.setAdapter(monthListAdapter);
		}
	}
	
	/**
	 * Groups all trainings, newest first, into WeekData by their week label. Because the query is
	 * sorted by start time, trainings of one week arrive together, so comparing with the previous
	 * label is enough. A new label starts a new WeekData and a repeated label appends to the last
	 * one. A query failure leaves the list empty.
	 */
	private ArrayList<WeekData> getWeekDatas() {
		ArrayList<WeekData> weeks = new ArrayList<WeekData>();
		List<Training> trainings = new ArrayList<Training>();
		
        try {
			trainings = getHelper().getTrainingDao().queryBuilder().orderBy("startDateTime", false).query(); // get all trainings 
		} catch (SQLException e) {
			e.printStackTrace();
		}
        
        String strLabel = "";
        
        for(int i = 0 ; i < trainings.size() ; i++) {
			Training training = trainings.get(i);
			String weekNumber = getWeekNumber(training.getStartDateTime());
			
			if(weekNumber.equals(strLabel) == false) {
				WeekData data = new WeekData();
				
				data.setStrLabel(weekNumber);
				data.getTrainings().add(training);
				
				strLabel = weekNumber;
				
				weeks.add(data);
			} else {
				WeekData data = weeks.get(weeks.size()-1);
				data.getTrainings().add(training);
			}
		}
        
		return weeks;
	}

	/**
	 * Same grouping as getWeekDatas(), limited to trainings whose start lies between startTime and
	 * endTime, with both ends included as SQL BETWEEN does.
	 */
	private ArrayList<WeekData> getWeekDatas(long startTime, long endTime) {
		ArrayList<WeekData> weeks = new ArrayList<WeekData>();
		List<Training> trainings = new ArrayList<Training>();
		
        try {
			trainings = getHelper().getTrainingDao().queryBuilder().orderBy("startDateTime", false).where().between("startDateTime", startTime, endTime).query(); // trainings within the given period
		} catch (SQLException e) {
			e.printStackTrace();
		}
        
        String strLabel = "";
        
        for(int i = 0 ; i < trainings.size() ; i++) {
			Training training = trainings.get(i);
			String weekNumber = getWeekNumber(training.getStartDateTime());
			
			if(weekNumber.equals(strLabel) == false) {
				WeekData data = new WeekData();
				
				data.setStrLabel(weekNumber);
				data.getTrainings().add(training);
				
				strLabel = weekNumber;
				
				weeks.add(data);
			} else {
				WeekData data = weeks.get(weeks.size()-1);
				data.getTrainings().add(training);
			}
		}
        
		return weeks;
	}
	
	/**
	 * Sums distance, time and calories per month label over all trainings, newest first, using the
	 * same consecutive-label grouping as the week lists.
	 */
	private ArrayList<MonthData> getMonthDatas() {
		ArrayList<MonthData> months = new ArrayList<MonthData>();
		List<Training> trainings = new ArrayList<Training>();
		
        try {
			trainings = getHelper().getTrainingDao().queryBuilder().orderBy("startDateTime", false).query(); // get all trainings 
		} catch (SQLException e) {
			e.printStackTrace();
		}
        
        String strLabel = "";
        
        for(int i = 0 ; i < trainings.size() ; i++) {
			Training training = trainings.get(i);
			String monthNumber = getMonthNumber(training.getStartDateTime());
			
			if(monthNumber.equals(strLabel) == false) {
				MonthData data = new MonthData();
				
				data.setIdentifier(monthNumber);
				data.setDistance(data.getDistance() + training.getDistance());
				data.setTime(data.getTime() + training.getTimeInSec());
				data.setCalories(data.getCalories() + training.getCalories());
				// The month's bounds come from the first training seen for it, which is the latest
				// one. They are passed to getWeekDatas(start, end) when the month is tapped.
				data.setStartTime(Utils.getStartTimeOfMonth(training.getStartDateTime()));
				data.setEndTime(Utils.getEndTimeOfMonth(training.getStartDateTime()));
				
				data.setProgress(true);
				
				strLabel = monthNumber;
				
				months.add(data);
			} else {
				MonthData data = months.get(months.size()-1);
				data.setIdentifier(monthNumber);
				data.setDistance(data.getDistance() + training.getDistance());
				data.setTime(data.getTime() + training.getTimeInSec());
				data.setCalories(data.getCalories() + training.getCalories());
				
				data.setProgress(true);
			}
		}
        
        // Each month's progress flag is true only if its calories exceed those of the next, older
        // month; the oldest month keeps the true set above. For calories 500, 600, 300 from newest
        // to oldest, the flags become false, true, true.
        for(int j = 0 ;j < months.size() ; j++) {
        	MonthData data = months.get(j);
        	
        	if(j != months.size()-1) {
        		MonthData nextData = months.get(j+1);
        		
        		if(data.getCalories() > nextData.getCalories()) {
        			data.setProgress(true);
        		} else {
        			data.setProgress(false);
        		}
        	}
        }
        
		return months;
	}
	
	/**
	 * Builds a label from the week number and the Monday-to-Sunday range containing the training,
	 * so all trainings of one week get an identical string for grouping.
	 */
	private String getWeekNumber(long timeInterval) {
		long longCalendarTime = Utils.transferGMT2Calendar(timeInterval);
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(longCalendarTime);
		
		// Setting DAY_OF_WEEK moves within the calendar's current week, which starts on Monday
		// whatever the locale's first day, so a Sunday stays in the week that it ends.
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		
		long startDay = calendar.getTimeInMillis();
		
		// The week number is read after moving to Monday with Monday as the first day, so it is
		// the number of that Monday's week.
		int weekNumber = calendar.get(Calendar.WEEK_OF_YEAR);

		// Saturday 23:59 plus one day gives Sunday 23:59, the end of the Monday-based week.
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.add(Calendar.DATE, 1);
		
		long endDay = calendar.getTimeInMillis();
		
		return String.format("%s %d (%s ~ %s)", getResources().getString(R.string.week), weekNumber, Utils.formatDate(startDay), Utils.formatDate(endDay));
	}
	
	/**
	 * The formatted month string serves both as the grouping key and as the MonthData identifier.
	 */
	private String getMonthNumber(long timeInterval) {
		return Utils.formatMonthDate(timeInterval);
	}
	
	/**
	 * Home and nav both only finish this screen; workout finishes it and starts WorkoutActivity.
	 */
	@Override
	public void onClick(View v) {
		if(v.equals(btnNav)) {
			finish();
		} else if(v.equals(layoutWeek)) {
			changeType(true);
		} else if(v.equals(layoutMonth)) {
			changeType(false);
		} else if(v.equals(btnWorkout)) {
			finish();
			
			final Intent intent = new Intent(getApplicationContext(), WorkoutActivity.class);
			startActivity(intent);
		} else if(v.equals(btnHome)) {
			finish();
		}
	}
	
	private void initLabels() {
		textWeek.setText(getResources().getString(R.string.week));
		textMonth.setText(getResources().getString(R.string.month));
		
		final TextView tv = (TextView) findViewById(R.id.txtTitle);
    	Typeface type = Typeface.createFromAsset(getAssets(), "fonts/Quicksand-Bold.otf");
    	tv.setTypeface(type);
    	tv.setTextSize(20);
    	tv.setTextColor(getResources().getColorStateList(android.R.color.white));
    	tv.setText(R.string.menuHistory);
		
	}
	
	/**
	 * Colours the active tab white and the other with the accent colour, swaps the tab
	 * backgrounds, then rebuilds the list. Choosing month view also resets isMonthHeader through
	 * loadList.
	 */
	private void changeType(boolean isWeek) {
		if(isWeek) {
			isWeekView = true;
			
			textWeek.setTextColor(Color.WHITE);
			textMonth.setTextColor(Color.parseColor("#b2ca39"));
			
			layoutWeek.setBackgroundResource(R.drawable.stattistic_button_week_on);
			layoutMonth.setBackgroundResource(R.drawable.stattistic_button_month_off);
		} else {
			isWeekView = false;
			
			textWeek.setTextColor(Color.parseColor("#b2ca39"));
			textMonth.setTextColor(Color.WHITE);
			
			layoutWeek.setBackgroundResource(R.drawable.stattistic_button_week_off);
			layoutMonth.setBackgroundResource(R.drawable.stattistic_button_month_on);
		}
		
		loadList();
	}
}
