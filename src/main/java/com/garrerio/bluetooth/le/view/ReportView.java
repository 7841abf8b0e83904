/*
 * Fills a scrollable training summary from a Training record and its list of location samples. The
 * constructor inflates the layout, looks up every field, then sets the fixed label texts. setInfo
 * writes the values, formatting each through Utils and reading the heart-rate alarm limits and the
 * pace conversion from the IMEngine singleton. The goal row depends on the training type, and the
 * heart-zone share is counted over the samples. getReportScreenShot captures the scroll view as a
 * Bitmap.
 */
package com.garrerio.bluetooth.le.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garrerio.bluetooth.le.R;
import com.garrerio.bluetooth.le.common.Utils;
import com.garrerio.bluetooth.le.engine.IMEngine;
import com.garrerio.bluetooth.le.entity.Setting;
import com.garrerio.bluetooth.le.orm.entity.ILocation;
import com.garrerio.bluetooth.le.orm.entity.Training;

import java.util.List;

public class ReportView extends LinearLayout{
	private Button buttonActivity;
	
	/**
	 * Holds the report content; getReportScreenShot passes it to Utils.
	 */
	private ScrollView mScrollView;
	private TextView textDate;
	private TextView textTime;
	private TextView textGoalType;
	private TextView textGoalValue;
	private TextView textDistance;
	private TextView textDistanceAvg;
	private TextView textDistanceDuration;
	private TextView textDistanceMax;
	private TextView textSpeedAvg;
	private TextView textSpeedMax;
	private TextView textCalorie;
	private TextView textCalorieAvg;
	private TextView textCalorieMax;
	private TextView textHeartZone;
	private TextView textHeartAvg;
	private TextView textHeartMax;
	private TextView textPowerAvg;
	private TextView textPowerMax;
	private TextView textCadenceAvg;
	private TextView textCadenceMax;
	
	private TextView labelGoal;
	private TextView labelDistance;
	private TextView labelDistanceAvg;
	private TextView labelDistanceMax;
	private TextView labelDuration;
	private TextView labelSpeed;
	private TextView labelSpeedAvg;
	private TextView labelSpeedMax;
	private TextView labelCalorie;
	private TextView labelCalorieAvg;
	private TextView labelCalorieMax;
	private TextView labelHeart;
	private TextView labelHeartAvg;
	private TextView labelHeartMax;
	private TextView labelPower;
	private TextView labelPowerAvg;
	private TextView labelPowerMax;
	private TextView labelCadence;
	private TextView labelCadenceAvg;
	private TextView labelCadenceMax;
	
	private LinearLayout mlinearLayoutCadence;
	
	/**
	 * initLabels must run after initComponent, because it writes to the label fields that
	 * initComponent looks up; in the reverse order every label would be null.
	 */
	public ReportView(Context context) {
		super(context);
		
		initComponent(context);
		initLabels(context);
	}

	private void initComponent(Context context) {
		
		View mainView = LayoutInflater.from(context).inflate(R.layout.summary_report, null, false);

		buttonActivity = (Button) mainView.findViewById(R.id.buttonActivity);
		textDate = (TextView) mainView.findViewById(R.id.textDate);
		textTime = (TextView) mainView.findViewById(R.id.textTime);
		textGoalType = (TextView) mainView.findViewById(R.id.textGoalType);
		textGoalValue = (TextView) mainView.findViewById(R.id.textGoalValue);
		textDistance = (TextView) mainView.findViewById(R.id.textDistance);
		textDistanceDuration = (TextView) mainView.findViewById(R.id.textDistanceDuration);
		textDistanceAvg = (TextView) mainView.findViewById(R.id.textDistanceAvg);
		textDistanceMax = (TextView) mainView.findViewById(R.id.textDistanceMax);
		textSpeedAvg = (TextView) mainView.findViewById(R.id.textSpeedAvg);
		textSpeedMax = (TextView) mainView.findViewById(R.id.textSpeedMax);
		textCalorieAvg = (TextView) mainView.findViewById(R.id.textCalorieAvg);
		textCalorieMax = (TextView) mainView.findViewById(R.id.textCalorieMax);
		textHeartAvg = (TextView) mainView.findViewById(R.id.textHeartAvg);
		textHeartMax = (TextView) mainView.findViewById(R.id.textHeartMax);
		textPowerAvg = (TextView) mainView.findViewById(R.id.textPowerAvg);
		textPowerMax = (TextView) mainView.findViewById(R.id.textPowerMax);
		textCadenceAvg = (TextView) mainView.findViewById(R.id.textCadenceAvg);
		textCadenceMax = (TextView) mainView.findViewById(R.id.textCadenceMax);
		textCalorie = (TextView) mainView.findViewById(R.id.textCalorie);
		textHeartZone = (TextView) mainView.findViewById(R.id.textHeartZone);
		
		labelDistanceAvg = (TextView) mainView.findViewById(R.id.labelDistanceAvg);
		labelDistanceMax = (TextView) mainView.findViewById(R.id.labelDistanceMax);
		labelSpeedAvg = (TextView) mainView.findViewById(R.id.labelSpeedAvg);
		labelSpeedMax = (TextView) mainView.findViewById(R.id.labelSpeedMax);
		labelCalorieAvg = (TextView) mainView.findViewById(R.id.labelCalorieAvg);
		labelCalorieMax = (TextView) mainView.findViewById(R.id.labelCalorieMax);
		labelHeartAvg = (TextView) mainView.findViewById(R.id.labelHeartAvg);
		labelHeartMax = (TextView) mainView.findViewById(R.id.labelHeartMax);
		labelPowerAvg = (TextView) mainView.findViewById(R.id.labelPowerAvg);
		labelPowerMax = (TextView) mainView.findViewById(R.id.labelPowerMax);
		labelCadenceAvg = (TextView) mainView.findViewById(R.id.labelCadenceAvg);
		labelCadenceMax = (TextView) mainView.findViewById(R.id.labelCadenceMax);
		
		labelDuration = (TextView) mainView.findViewById(R.id.labelDuration);
		labelGoal = (TextView) mainView.findViewById(R.id.labelGoal);
		labelDistance = (TextView) mainView.findViewById(R.id.labelDistance);
		labelSpeed = (TextView) mainView.findViewById(R.id.labelSpeed);
		labelCalorie = (TextView) mainView.findViewById(R.id.labelCalorie);
		labelHeart = (TextView) mainView.findViewById(R.id.labelHeart);
		labelPower = (TextView) mainView.findViewById(R.id.labelPower);
		labelCadence = (TextView) mainView.findViewById(R.id.labelCadence);
		
		mScrollView = (ScrollView) mainView.findViewById(R.id.scrollView);
		
		// The inflated layout fills this view; later lookups still go through mainView, so their
		// position relative to addView does not matter.
		this.addView(mainView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mlinearLayoutCadence = (LinearLayout) mainView.findViewById(R.id.linearLayoutCadence);
	}
	
	/**
	 * Sets the heading texts from string resources. The average and maximum rows of speed, heart,
	 * power, calories and cadence share the same two strings, while distance uses pace strings.
	 */
	private void initLabels(Context context) {

		labelGoal.setText(context.getResources().getString(R.string.goal));
		labelDistance.setText(context.getResources().getString(R.string.distance));
		labelSpeed.setText(context.getResources().getString(R.string.speed));
		labelCalorie.setText(context.getResources().getString(R.string.calorie));
		labelHeart.setText(context.getResources().getString(R.string.heart));
		labelPower.setText(context.getResources().getString(R.string.power));
		labelCadence.setText(context.getResources().getString(R.string.cadence));
		
		// The distance section shows pace, so its two rows are labelled average pace and minimum
		// pace instead of average and maximum.
		labelDistanceAvg.setText(context.getResources().getString(R.string.averagePace));
		labelDistanceMax.setText(context.getResources().getString(R.string.minimumPace));
		labelDuration.setText(context.getResources().getString(R.string.duration));
		
		labelSpeedAvg.setText(context.getResources().getString(R.string.average));
		labelSpeedMax.setText(context.getResources().getString(R.string.maximum));
		labelHeartAvg.setText(context.getResources().getString(R.string.average));
		labelHeartMax.setText(context.getResources().getString(R.string.maximum));
		labelPowerAvg.setText(context.getResources().getString(R.string.average));
		labelPowerMax.setText(context.getResources().getString(R.string.maximum));
		labelCalorieAvg.setText(context.getResources().getString(R.string.average));
		labelCalorieMax.setText(context.getResources().getString(R.string.maximum));
		labelCadenceAvg.setText(context.getResources().getString(R.string.average));
		labelCadenceMax.setText(context.getResources().getString(R.string.maximum));
	}

	/**
	 * training and pins must be non-null, since both are dereferenced without a check. Every field
	 * is overwritten on each call, so the same view can be refilled with another training.
	 */
	public void setInfo(Training training, List<ILocation> pins) {

		// date
		textDate.setText(getFormattedDate(training.getStartDateTime()));
		textTime.setText(getFormattedTime(training.getStartDateTime()));

		// activity type
		buttonActivity.setText(getActivityType(training.getActivityType()));

		// training goal

		switch(training.getTrainingType())
		{
			// Training types 2, 3 and 4 format the objective as a time interval, a distance and
			// calories; any other type blanks both goal fields.
			case 2:
				textGoalType.setText(getResources().getString(R.string.activityTime));
				// The ratio is a fraction scaled to percent: 0.8543 prints as "85.43 %" after the
				// formatted objective and a comma.
				textGoalValue.setText(String.format("%s, %1.2f %s", Utils.formatTimeIntervalHHM(training.getObjective()), training.getObjectiveRatio() * 100.0, "%"));
				break;
			case 3:
				textGoalType.setText(getResources().getString(R.string.activityDistance));
				textGoalValue.setText(String.format("%s, %1.2f %s", Utils.formatDistance(training.getObjective(), true), training.getObjectiveRatio() * 100.0, "%"));
				break;
			case 4:
				textGoalType.setText(getResources().getString(R.string.activityCalories));
				textGoalValue.setText(String.format("%s, %1.2f %s", Utils.formatCalories(training.getObjective(), true), training.getObjectiveRatio() * 100.0, "%"));
				break;
			default:
				textGoalType.setText("");
				textGoalValue.setText("");
				break;
		}

		// distance
		textDistance.setText(Utils.formatDistance(training.getDistance(), true));
		// Duration is formatted from the training's total seconds.
		textDistanceDuration.setText(Utils.formatTimeInterval(training.getTimeInSec()));
		textDistanceAvg.setText(Utils.formatPace(training.getPaceAvg(), true));
		// The fastest pace is derived from the maximum speed through the engine's conversion, then
		// cast to long, dropping any fraction, before formatting.
		textDistanceMax.setText(Utils.formatPace((long)IMEngine.getInstance().functions.getPaceFromSpeed((float)training.getSpeedMax()), true));
		textSpeedAvg.setText(Utils.formatSpeed(training.getSpeedAvg(),1, true));
		textSpeedMax.setText(Utils.formatSpeed(training.getSpeedMax(),1, true));

		// calorie
		textCalorie.setText(Utils.formatCalories((int)training.getCalories(), true));
		textCalorieAvg.setText(Utils.formatCalories(training.getCalorieAvg(), true));
		textCalorieMax.setText(Utils.formatCalories(training.getCalorieMax(), true));
		
		// heart rate
		textHeartAvg.setText(Utils.formatHeart(training.getHeartAvg(), true));
		textHeartMax.setText(Utils.formatHeart(training.getHeartMax(), true));
		
		// power
		textPowerAvg.setText(Utils.formatPower(training.getPowerAvg(), true));
		textPowerMax.setText(Utils.formatPower(training.getPowerMax(), true));
		
		// cadence
		textCadenceAvg.setText(Utils.formatCadence(training.getCadenceAvg(), true));
		textCadenceMax.setText(Utils.formatCadence(training.getCadenceMax(), true));
		
		// share of samples within the heart rate alarm range
		if(pins.size() > 0)
		{
			// Settings are read from the singleton on every call, so changed alarm limits apply
			// the next time setInfo runs.
			Setting setting = IMEngine.getInstance().setting;
			// Both limits are inclusive: a sample equal to the minimum or the maximum counts as
			// inside the zone.
			int MIN_HEART_ZONE = setting.getHrAlarmMin();
			int MAX_HEART_ZONE = setting.getHrAlarmMax();
			int rightHRs = 0;
			int i = 0;
			for( i=0; i<pins.size(); i++)
			{
				ILocation loc = pins.get(i);
				// The cast truncates, so a heart value of 149.9 is compared as 149.
				int hr = (int) loc.getHeart();
				if(hr >= MIN_HEART_ZONE && hr <= MAX_HEART_ZONE)
				{
					rightHRs ++;
				}
			}

			// With 7 of 9 samples in range, 7*100.0/9 is 77.78, the cast drops it to 77, and the
			// field shows "77%".
			String perText = String.format("%d", (int)(rightHRs*100.0/pins.size()));
			textHeartZone.setText(perText + "%");
		}
		else
		{
			textHeartZone.setText("");
		}
	}

	/**
	 * The date and time parts of the same start timestamp are formatted separately by Utils.
	 */
	private String getFormattedDate(long dateTime) {
		return Utils.formatDateD(dateTime);
	}

	private String getFormattedTime(long dateTime) {
		return Utils.formatDateT(dateTime);
	}

	/**
	 * Pads values below 10 with a leading zero: 7 gives "07" and 12 gives "12". A negative value
	 * also takes the padded branch, so -3 gives "0-3".
	 */
	private String getFillNumber(int value) {
		if (value < 10)
			return String.format("0%d", value);

		return String.valueOf(value);
	}

	/**
	 * Maps activity codes 1 to 17 to the string resources activity1 to activity17; any other code
	 * yields an empty label.
	 */
	private String getActivityType(int value) {
		String label = "";

		switch (value) {
		case 1:
			label = getResources().getString(R.string.activity1);
			break;
		case 2:
			label = getResources().getString(R.string.activity2);
			break;
		case 3:
			label = getResources().getString(R.string.activity3);
			break;
		case 4:
			label = getResources().getString(R.string.activity4);
			break;
		case 5:
			label = getResources().getString(R.string.activity5);
			break;
		case 6:
			label = getResources().getString(R.string.activity6);
			break;
		case 7:
			label = getResources().getString(R.string.activity7);
			break;
		case 8:
			label = getResources().getString(R.string.activity8);
			break;
		case 9:
			label = getResources().getString(R.string.activity9);
			break;
		case 10:
			label = getResources().getString(R.string.activity10);
			break;
		case 11:
			label = getResources().getString(R.string.activity11);
			break;
		case 12:
			label = getResources().getString(R.string.activity12);
			break;
		case 13:
			label = getResources().getString(R.string.activity13);
			break;
		case 14:
			label = getResources().getString(R.string.activity14);
			break;
		case 15:
			label = getResources().getString(R.string.activity15);
			break;
		case 16:
			label = getResources().getString(R.string.activity16);
			break;
		case 17:
			label = getResources().getString(R.string.activity17);
			break;
		}

		return label;
	}

	/**
	 * Passes the inner scroll view, not this outer layout, to Utils.
	 */
	public Bitmap getReportScreenShot() {
		return Utils.getScrollViewScreenShot(mScrollView);
	}
}
