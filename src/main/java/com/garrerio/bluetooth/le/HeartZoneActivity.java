/*
 * Screen that lets the user pick a maximum heart rate and a target zone on two wheels, and shows
 * the resulting alarm range in bpm. It reads and writes the shared Setting held by IMEngine.
 * initInfo loads the stored values into the wheels. Each wheel change updates selectedMax or
 * selectedZone and calls displayValues, which asks IMFunctions for the zone's limits. saveData
 * writes all four values back and persists them. Saving happens when leaving through the nav,
 * workout or home buttons and on the first Back key press, but not when opening the help link.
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

import org.json.JSONException;
import org.json.JSONObject;

public class HeartZoneActivity extends Activity implements View.OnClickListener {
	// views
	private Button btnWorkout;
	private LinearLayout layoutFtp, layoutTarget;
	private TextView titleLabel, hrMaxLabel, hrZoneLabel, hrZoneMaxLabel, hrZoneMinLabel, textHeartRateZoneMax, textHeartRateZoneMin;
	private WheelView hrMaxWheel, targetWheel;
	private ImageButton btnNav, btnHome;
	/**
	 * Wheel selections and the limits last computed from them; alarmMin and alarmMax are what
	 * saveData stores.
	 */
	private int selectedZone = 0, selectedMax = 0, alarmMin = 0, alarmMax = 0;
	private Button btnLink;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_heart);
		
		initComponent();
		initLabel();
		initInfo();
	}
	
	private void initComponent() {
		btnWorkout = (Button) findViewById(R.id.btnWorkout);
		btnWorkout.setOnClickListener(this);
		
		layoutFtp = (LinearLayout) findViewById(R.id.layoutFtp);
		layoutTarget = (LinearLayout) findViewById(R.id.layoutTarget);
		
		hrMaxWheel = new WheelView(getApplicationContext());
		// The list runs from 80 bpm up to an age-based ceiling; see getHrMaxes.
		hrMaxWheel.setViewAdapter(new ArrayAdapter(getApplicationContext(), getHrMaxes(), Color.parseColor("#c9425d")));
		hrMaxWheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Wheel index 0 is 80 bpm, the first entry from getHrMaxes. For example, index 95
				// selects 175 bpm.
				selectedMax = newValue+80;
				displayValues();
			}
		});
		
		targetWheel = new WheelView(getApplicationContext());
		targetWheel.setViewAdapter(new ArrayAdapter(getApplicationContext(), getTargets()));
		targetWheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Wheel index 0 is zone 1, so the five entries from getTargets map to zones 1 to
				// 5.
				selectedZone = newValue+1;
				displayValues();
			}
		});
		
		// One params object is shared by both wheels, giving each full width and a 30 px top gap.
		TableLayout.LayoutParams param = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
		param.setMargins(0, 30, 0, 0);
		layoutFtp.addView(hrMaxWheel, param);
		layoutTarget.addView(targetWheel, param);
		
		textHeartRateZoneMax = (TextView) findViewById(R.id.textHeartRateZoneMax);
		textHeartRateZoneMin = (TextView) findViewById(R.id.textHeartRateZoneMin);
		
		titleLabel = (TextView) findViewById(R.id.title);
		hrZoneMaxLabel = (TextView) findViewById(R.id.hrZoneMaxLabel);
		hrZoneMinLabel = (TextView) findViewById(R.id.hrZoneMinLabel);
		hrMaxLabel = (TextView) findViewById(R.id.hrMax);
		hrZoneLabel = (TextView) findViewById(R.id.hrZone);
		
		btnLink = (Button) findViewById(R.id.buttonLink);
		
		btnNav = (ImageButton) findViewById(R.id.btnNav);
		btnNav.setOnClickListener(this);
		
		btnLink.setOnClickListener(this);
		
		btnHome = (ImageButton) findViewById(R.id.btnHome);
		btnHome.setOnClickListener(this);
	}
	
	private void initLabel() {
		titleLabel.setText(getResources().getText(R.string.hrZoneTitle));
		hrZoneMaxLabel.setText(getResources().getText(R.string.hrZoneMaxLabel));
		hrZoneMinLabel.setText(getResources().getText(R.string.hrZoneMinLabel));
		btnLink.setText(getResources().getText(R.string.hrZoneAbout));
		hrMaxLabel.setText(getResources().getText(R.string.hrZoneMaxPicker));
		hrZoneLabel.setText(getResources().getText(R.string.hrZoneZonePicker));
		
		final TextView tv = (TextView) findViewById(R.id.txtTitle);
    	Typeface type = Typeface.createFromAsset(getAssets(), "fonts/Quicksand-Bold.otf");
    	tv.setTypeface(type);
    	tv.setTextSize(20);
    	tv.setTextColor(getResources().getColorStateList(android.R.color.white));
    	tv.setText(R.string.menuHeartTarget);
	}
	
	private void initInfo() {
		final Setting setting = IMEngine.getInstance().setting;
		selectedZone = setting.getHrZone();
		// A stored maximum of 0 or less falls back to 80 bpm, the first wheel entry.
		if(setting.getHrMax() > 0) selectedMax = setting.getHrMax();
		else selectedMax = 80;
		// The wheel index is the value minus the same offsets that the change listeners add back.
		hrMaxWheel.setCurrentItem(selectedMax-80);
		targetWheel.setCurrentItem(selectedZone-1);
		
		displayValues();
	}
	
	private void displayValues() {
		final IMFunctions function = IMEngine.getInstance().functions;
		// get heart rate zones
		final JSONObject object = function.getHRAlarmForHRMax(selectedMax, selectedZone);
		// The object from getHRAlarmForHRMax must hold integer keys hrAlarmMin and hrAlarmMax. If
		// reading either fails, the trace is printed and the fields keep what they held before,
		// possibly with only the minimum updated.
		try {
			alarmMin = object.getInt("hrAlarmMin");
			alarmMax = object.getInt("hrAlarmMax");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		textHeartRateZoneMin.setText(String.format("%d bpm", alarmMin));
		textHeartRateZoneMax.setText(String.format("%d bpm", alarmMax));
	}
	
	/**
	 * Nav, workout and home all save before finishing; the link button leaves this screen open and
	 * unsaved while the browser shows the page.
	 */
	@Override
	public void onClick(View v) {
		if(v.equals(btnNav)) {
			saveData();
			finish();
		} else if(v.equals(btnLink)) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/fitness-hr-strap-heart-rate-zones/"));
			startActivity(browserIntent);
		} else if(v.equals(btnWorkout)) {
			saveData();
			finish();
			
			final Intent intent = new Intent(getApplicationContext(), WorkoutActivity.class);
			startActivity(intent);
		} else if(v.equals(btnHome)) {
			saveData();
			finish();
			
			final Intent intent = new Intent(getApplicationContext(), com.garrerio.bluetooth.le.home.HomeActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Builds one label per bpm from 80 up to (220 for men, 227 otherwise) minus age. For a man
	 * aged 40 the ceiling is 180 and count is 220-80-40+1 = 101, so the entries run from 80 bpm to
	 * 180 bpm at indexes 0 to 100.
	 */
	private String[] getHrMaxes() {
		final Setting setting = IMEngine.getInstance().setting;
		String hrMaxes[] = null;
		int max = setting.getProfile().isMan() ? 220 : 227;
		int count = max-80-IMEngine.getInstance().setting.getProfile().getAge()+1;
		hrMaxes = new String[count];
		
		int index = 0;
		int min = 80;
		// The loop bound recomputes the same ceiling used for count, so index-min stays within the
		// array.
		for (index = min; index <= (setting.getProfile().isMan() ? 220 : 227)-IMEngine.getInstance().setting.getProfile().getAge(); index++) {
			hrMaxes[index-min] = new StringBuilder(String.valueOf(index)).append(" bpm").toString();
		}
		return hrMaxes;
	}
	
	private String[] getTargets() {
		String[] zones = new String[] { 
			getResources().getString(R.string.hrZone1),
			getResources().getString(R.string.hrZone2),
			getResources().getString(R.string.hrZone3),
			getResources().getString(R.string.hrZone4),
			getResources().getString(R.string.hrZone5),
		};
		
		return zones;
	}
	
	private void saveData() {
		// Stores the selections and the limits shown last into the shared Setting, then calls
		// updateProfile to persist them.
		final Setting setting = IMEngine.getInstance().setting;
		// save settings
		setting.setHrZone(selectedZone);
		setting.setHrMax(selectedMax);
		setting.setHrAlarmMin(alarmMin);
		setting.setHrAlarmMax(alarmMax);
		setting.updateProfile(getApplicationContext());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Only the first Back event saves and key repeats are ignored; super still handles Back,
	    // which closes the screen.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
	    	saveData();
	    }
	    return super.onKeyDown(keyCode, event);
	}
}
