/*
 * Lets the user pick a maximum power from 100 to 3000 watt and one of five zones on two wheels,
 * then shows the minimum and maximum alarm watts computed from that pair. onCreate builds the
 * views, sets the label texts, then loads the stored settings into the wheels. Each wheel change
 * updates selectedMax or selectedZone and recomputes the alarm range through displayValues. The
 * selections and the last computed alarm bounds live in fields that saveData writes to the shared
 * Setting before leaving by the nav, workout or home buttons or the back key.
 */
package com.garrerio.bluetooth.le;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.garrerio.bluetooth.le.comp.wheel.OnWheelChangedListener;
import com.garrerio.bluetooth.le.comp.wheel.WheelView;
import com.garrerio.bluetooth.le.comp.wheel.adapter.ArrayAdapter;
import com.garrerio.bluetooth.le.engine.IMEngine;
import com.garrerio.bluetooth.le.engine.IMFunctions;
import com.garrerio.bluetooth.le.entity.Setting;
import com.garrerio.bluetooth.le.home.HomeActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PowerZoneActivity extends Activity implements View.OnClickListener {

	private WheelView ftpWheel, targetWheel;
	
	private TextView textPowerZoneMax, textPowerZoneMin;

	/**
	 * selectedZone is 1-based (wheel index plus one) and selectedMax is a multiple of 100.
	 * alarmMin and alarmMax hold the result of the most recent displayValues call and are what
	 * saveData stores.
	 */
	private int selectedZone = 0, selectedMax = 0, alarmMin = 0, alarmMax = 0;

	private Button btnWorkout, btnLink;

	private ImageButton btnNav, btnHome;

	private LinearLayout layoutFtp, layoutTarget;

	private TextView powerZoneMaxLabel, powerZoneMinLabel, titleLabel,
			powerMaxLabel, powerZoneLabel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_power);

		// initComponent must run first because initLabel and initInfo use the fields it assigns.
		initComponent();
		initLabel();
		initInfo();
	}

	private void initComponent() {

		btnWorkout = (Button) findViewById(R.id.btnWorkout);
		btnWorkout.setOnClickListener(this);

		layoutFtp = (LinearLayout) findViewById(R.id.layoutFtp);
		layoutTarget = (LinearLayout) findViewById(R.id.layoutTarget);

		ftpWheel = new WheelView(getApplicationContext());
		ftpWheel
				.setViewAdapter(new ArrayAdapter(getApplicationContext(),
						getFtps(),Color.parseColor("#f0a31c")));
		ftpWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Converts the wheel index to watts to match getFtps, e.g. index 0 gives 100 and
				// index 4 gives 500.
				selectedMax = (newValue + 1) * 100;
				displayValues();
			}
		});

		targetWheel = new WheelView(getApplicationContext());
		targetWheel.setViewAdapter(new ArrayAdapter(getApplicationContext(),
				getTargets()));
		targetWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Wheel indexes 0 to 4 become zones 1 to 5.
				selectedZone = newValue + 1;
				displayValues();
			}
		});

		TableLayout.LayoutParams param = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
		// The same params object, with a 30 pixel top margin, is reused for both wheels.
		param.setMargins(0, 30, 0, 0);

		layoutFtp.addView(ftpWheel, param);
		layoutTarget.addView(targetWheel, param);

		textPowerZoneMax = (TextView) findViewById(R.id.textPowerZoneMax);
		textPowerZoneMin = (TextView) findViewById(R.id.textPowerZoneMin);

		titleLabel = (TextView) findViewById(R.id.title);
		powerZoneMaxLabel = (TextView) findViewById(R.id.powerZoneMaxLabel);
		powerZoneMinLabel = (TextView) findViewById(R.id.powerZoneMinLabel);
		powerMaxLabel = (TextView) findViewById(R.id.powerMax);
		powerZoneLabel = (TextView) findViewById(R.id.powerZone);

		btnLink = (Button) findViewById(R.id.buttonLink);

		btnNav = (ImageButton) findViewById(R.id.btnNav);
		btnNav.setOnClickListener(this);

		btnLink.setOnClickListener(this);

		btnHome = (ImageButton) findViewById(R.id.btnHome);
		btnHome.setOnClickListener(this);

	}

	private void initLabel() {

		titleLabel.setText(getResources().getText(R.string.powerZoneTitle));
		powerZoneMaxLabel.setText(getResources().getText(
				R.string.powerZoneMaxLabel));
		powerZoneMinLabel.setText(getResources().getText(
				R.string.powerZoneMinLabel));
		btnLink.setText(getResources().getText(R.string.powerZoneAbout));

		powerMaxLabel.setText(getResources().getText(
				R.string.powerZoneMaxPicker));
		powerZoneLabel.setText(getResources().getText(
				R.string.powerZoneZonePicker));

		TextView tv = (TextView) findViewById(R.id.txtTitle);
		tv.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/Quicksand-Bold.otf"));
		tv.setTextSize(20);
		tv.setTextColor(getResources().getColorStateList(
				android.R.color.white));
		tv.setText(R.string.menuPowerTarget);

	}

	private void initInfo() {

		Setting setting = IMEngine.getInstance().setting;

		selectedZone = setting.getPowerZone();
		// A stored maximum of zero or less falls back to 100 so the wheel index below is at least
		// 0. For example, a stored 2500 selects index (2500 / 100) - 1 = 24.
		if (setting.getPowerMax() > 0) {
			selectedMax = setting.getPowerMax();
		} else {
			selectedMax = 100;
		}

		ftpWheel.setCurrentItem((selectedMax / 100) - 1);
		targetWheel.setCurrentItem(selectedZone - 1);

		displayValues();
	}

	private void displayValues() {
		IMFunctions function = IMEngine.getInstance().functions;
		JSONObject object = function.getPowerAlarmForPowerMax(selectedMax,
				selectedZone);
		try {
			// If a key is missing, the stack trace is printed and the field not yet read keeps its
			// earlier value. If only the second read fails, alarmMin is already updated.
			alarmMin = object.getInt("powerAlarmMin");
			alarmMax = object.getInt("powerAlarmMax");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Only the maximum is capped at 4000 watt; this capped value is also what saveData stores.
		if (alarmMax > 4000) {
			alarmMax = 4000;
		}

		textPowerZoneMin.setText(String.format("%d watt", alarmMin));
		textPowerZoneMax.setText(String.format("%d watt", alarmMax));

	}

	@Override
	public void onClick(View v) {

		// Nav, workout and home all save and finish before any new activity starts. The link
		// button opens a browser page without saving.
		if (v.equals(btnNav)) {
			saveData();
			finish();
		} else if (v.equals(btnLink)) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://www.vendor.example/power-zones/"));
			startActivity(browserIntent);
		} else if (v.equals(btnWorkout)) {
			saveData();
			finish();
			Intent intent = new Intent(getApplicationContext(),
					WorkoutActivity.class);
			startActivity(intent);
		} else if (v.equals(btnHome)) {
			saveData();
			finish();
			Intent intent = new Intent(getApplicationContext(),
					HomeActivity.class);
			startActivity(intent);
		}

	}

	// Power maximum choices from 100 to 3000 watt in steps of 100
	private String[] getFtps() {
		// Thirty slots, one per step, filled by index (i / 100) - 1. For example, 100 goes to
		// index 0 and 3000 to index 29, the inverse of the ftpWheel listener's (index + 1) * 100.
		String[] ftps = new String[30];
		for (int i = 100; i <= 3000; i += 100) {
			ftps[(i / 100) - 1] = String.valueOf(i);
		}
		return ftps;

	}

	private String[] getTargets() {
		// The order of these five strings defines zone numbers 1 to 5.
		String[] targets = {
				getResources().getString(R.string.powerZone1),
				getResources().getString(R.string.powerZone2),
				getResources().getString(R.string.powerZone3),
				getResources().getString(R.string.powerZone4),
				getResources().getString(R.string.powerZone5) };

		return targets;
	}

	private void saveData() {
		Setting setting = IMEngine.getInstance().setting;
		setting.setPowerZone(selectedZone);
		setting.setPowerMax(selectedMax);
		setting.setPowerAlarmMin(alarmMin);
		setting.setPowerAlarmMax(alarmMax);
		// The profile update runs after all four values are set, so it sees the complete
		// selection.
		setting.updateProfile(getApplicationContext());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Checking the repeat count saves once per press instead of on each auto-repeat. The key
		// is still passed to the superclass, so back navigation proceeds as usual.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			saveData();
		}

		return super.onKeyDown(keyCode, event);
	}
}
