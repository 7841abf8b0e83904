/*
 * Menu screen whose six buttons each start one feature activity on top of it, so Back from any of
 * them returns here. The nav button closes the menu. The home button closes it and opens
 * HomeActivity from the home package, a different class with the same simple name.
 */
package com.garrerio.bluetooth.le;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

public class HomeActivity extends Activity  implements View.OnClickListener {
	// views
	private Button btnWorkout, btnPersonal, btnPowerZone, btnHrZone, btnHistory, btnSetting;
	private ImageButton btnNav, btnHome;
	
    /**
     * Hides the title bar before setContentView, as requestWindowFeature requires, then wires
     * every button to onClick.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_home);
		
		initComponent();
	}
	
	private void initComponent() {
		btnWorkout = (Button) findViewById(R.id.btnWorkout);
		btnPersonal = (Button) findViewById(R.id.btnPersonal);
		btnPowerZone = (Button) findViewById(R.id.btnPowerZone);
		btnHrZone = (Button) findViewById(R.id.btnHrZone);
		btnHistory = (Button) findViewById(R.id.btnHistory);
		btnSetting = (Button) findViewById(R.id.btnSetting);
		
		btnWorkout.setOnClickListener(this);
		btnPersonal.setOnClickListener(this);
		btnPowerZone.setOnClickListener(this);
		btnHrZone.setOnClickListener(this);
		btnHistory.setOnClickListener(this);
		btnSetting.setOnClickListener(this);
		
		btnNav = (ImageButton) findViewById(R.id.btnNav);
		btnNav.setOnClickListener(this);

		btnHome = (ImageButton) findViewById(R.id.btnHome);
		btnHome.setOnClickListener(this);
	}
	
	/**
	 * Sets the menu button captions from localized string resources; btnWorkout keeps its layout
	 * text.
	 */
	private void initLabel() {
		btnPersonal.setText(getResources().getString(R.string.menuPersonalData));
		btnPowerZone.setText(getResources().getString(R.string.menuPowerTarget));
		btnHrZone.setText(getResources().getString(R.string.menuHeartTarget));
		btnHistory.setText(getResources().getString(R.string.menuHistory));
		btnSetting.setText(getResources().getString(R.string.menuSetting));
	}

	@Override
	public void onClick(View v) {
		// Menu entries use this activity as the Context and do not finish it, unlike the home
		// branch, which finishes first and starts from the application context.
		if(v.equals(btnWorkout)) {
			final Intent intent = new Intent(this, WorkoutActivity.class);
			startActivity(intent);
		} else if(v.equals(btnPersonal)) {
			final Intent intent = new Intent(this, ProfileActivity.class);
			startActivity(intent);
		} else if(v.equals(btnPowerZone)) {
			final Intent intent = new Intent(this, PowerZoneActivity.class);
			startActivity(intent);
		} else if(v.equals(btnHrZone)) {
			final Intent intent = new Intent(this, HeartZoneActivity.class);
			startActivity(intent);
		} else if(v.equals(btnHistory)) {
			final Intent intent = new Intent(this, HistoryActivity.class);
			startActivity(intent);
		} else if(v.equals(btnSetting)) {
			final Intent intent = new Intent(this, SettingActivity.class);
			startActivity(intent);
		} else if(v.equals(btnNav)) {
			finish();
		} else if(v.equals(btnHome)) {
			finish();
			
			// The fully qualified name is needed because this class is also named HomeActivity;
			// the screen started here belongs to the home package.
			final Intent intent = new Intent(getApplicationContext(), com.garrerio.bluetooth.le.home.HomeActivity.class);
			startActivity(intent);
		}
	}
}
