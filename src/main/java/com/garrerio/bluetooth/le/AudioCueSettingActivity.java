/*
 * Lets the user turn spoken workout cues on or off, plus a music-pause option, on the Setting
 * object held by the IMEngine singleton. onCreate binds each of the thirteen switches to this
 * activity as listener and shows the stored value; onSwitchChanged maps a switch id and its 0/1
 * status to the matching Setting setter. Changes live only in that shared in-memory Setting until
 * onDestroy calls updateProfile, so the back, nav and home buttons all save through that one call.
 */
package com.garrerio.bluetooth.le;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garrerio.bluetooth.le.engine.IMEngine;
import com.garrerio.bluetooth.le.entity.Setting;
import com.garrerio.bluetooth.le.view.MySwitchView;
import com.garrerio.bluetooth.le.view.MySwitchView.OnSwitchChangedListener;

public class AudioCueSettingActivity extends Activity implements OnSwitchChangedListener {
	/**
	 * Read when the activity is constructed, so this is the same Setting object the engine hands
	 * to other screens, and edits are visible to them before they are saved.
	 */
	Setting mSetting = IMEngine.getInstance().setting;
	MySwitchView mMusic =null;
	MySwitchView mCurrentSpeed =null;
	MySwitchView mAverSpeed =null;
	MySwitchView mDistance =null;
	MySwitchView mTime =null;
	MySwitchView mCalories =null;
	MySwitchView mPace =null;
	MySwitchView mHR =null;
	MySwitchView mAverHR =null;
	MySwitchView mPower =null;
	MySwitchView mAverPower =null;
	MySwitchView mCadence =null;
	MySwitchView mGoal =null;
	ImageButton mBack=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_audiocue);
		
		// Each switch gets its listener and then its stored state; its id must match a case in
		// onSwitchChanged, or toggles on that switch change nothing.
		mMusic = (MySwitchView) findViewById(R.id.musicSwitch);
		mMusic.setOnSwitchChangedListener(this);
		mMusic.setStatus(mSetting.isAudioCueMusicPause());
		
		mCurrentSpeed = (MySwitchView) findViewById(R.id.currSpeedSwitch);
		mCurrentSpeed.setOnSwitchChangedListener(this);
		mCurrentSpeed.setStatus(mSetting.isAudioCueSpeed());
		
		mAverSpeed = (MySwitchView) findViewById(R.id.averSpeedSwitch);
		mAverSpeed.setOnSwitchChangedListener(this);
		mAverSpeed.setStatus(mSetting.isAudioCueSpeedAvg());
		
		mDistance = (MySwitchView) findViewById(R.id.distanceSwitch);
		mDistance.setOnSwitchChangedListener(this);
		mDistance.setStatus(mSetting.isAudioCueDistance());
		
		mTime = (MySwitchView) findViewById(R.id.timeSwitch);
		mTime.setOnSwitchChangedListener(this);
		mTime.setStatus(mSetting.isAudioCueTime());
		
		mCalories = (MySwitchView) findViewById(R.id.caloriesSwitch);
		mCalories.setOnSwitchChangedListener(this);
		mCalories.setStatus(mSetting.isAudioCueCalories());
		
		mPace = (MySwitchView) findViewById(R.id.paceSwitch);
		mPace.setOnSwitchChangedListener(this);
		mPace.setStatus(mSetting.isAudioCuePace());
		
		mHR = (MySwitchView) findViewById(R.id.heartRateSwitch);
		mHR.setOnSwitchChangedListener(this);
		mHR.setStatus(mSetting.isAudioCueHeartRate());
		
		mAverHR = (MySwitchView) findViewById(R.id.averHRSwitch);
		mAverHR.setOnSwitchChangedListener(this);
		mAverHR.setStatus(mSetting.isAudioCueHeartRateAvg());
		
		mPower = (MySwitchView) findViewById(R.id.powerSwitch);
		mPower.setOnSwitchChangedListener(this);
		mPower.setStatus(mSetting.isAudioCuePower());
		
		mAverPower= (MySwitchView) findViewById(R.id.averPowerSwitch);
		mAverPower.setOnSwitchChangedListener(this);
		mAverPower.setStatus(mSetting.isAudioCuePowerAvg());
		
		mCadence = (MySwitchView) findViewById(R.id.cadenceSwitch);
		mCadence.setOnSwitchChangedListener(this);
		mCadence.setStatus(mSetting.isAudioCueCadence());
		
		mGoal= (MySwitchView) findViewById(R.id.goalSwitch);
		mGoal.setOnSwitchChangedListener(this);
		mGoal.setStatus(mSetting.isAudioCueGoalProgression());
		
		// Both the back and nav buttons only finish; saving happens in onDestroy.
		mBack = (ImageButton)findViewById(R.id.btnBack);
		mBack.setOnClickListener( new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				AudioCueSettingActivity.this.finish();
			}
			
		});
		
		ImageButton btnBack = (ImageButton)findViewById(R.id.btnNav);
		btnBack.setOnClickListener(new ImageButton.OnClickListener() {

			@Override
			public void onClick(View v) {
				AudioCueSettingActivity.this.finish();
			}
		});
		
		ImageButton btnHome = (ImageButton)findViewById(R.id.btnHome);
		btnHome.setOnClickListener(new ImageButton.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens HomeActivity from the application context, then finishes so this screen is
				// not left beneath it.
				Intent intent = new Intent(getApplicationContext(), 
		                com.garrerio.bluetooth.le.home.HomeActivity.class);
				AudioCueSettingActivity.this.startActivity(intent);
				AudioCueSettingActivity.this.finish();
			}
		});
		
		TextView  tv = (TextView)findViewById(R.id.txtTitle);  
		// Title styling: bundled Quicksand font at 20sp in white.
		Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/Quicksand-Bold.otf"); 
		tv.setTypeface(typeFace);
		tv.setTextSize(20);
		tv.setTextColor(getResources().getColorStateList(android.R.color.white));
		tv.setText(R.string.settingAudioCue);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mSetting.updateProfile(this);
	}

	@Override
	public void onSwitchChanged(MySwitchView obj, int status) {
		// status: 0 = off, 1 = on
		switch (obj.getId()) {
		// This switch drives the music-pause flag rather than a spoken value.
		case R.id.musicSwitch:
			if(status == 0) {
				mSetting.setAudioCueMusicPause(false);
			}else if(status == 1){
				mSetting.setAudioCueMusicPause(true);
			}
			break;
		case R.id.currSpeedSwitch:
			if(status == 0) {
				mSetting.setAudioCueSpeed(false);
			}else if(status == 1){
				mSetting.setAudioCueSpeed(true);
			}
			break;
		case R.id.averSpeedSwitch:
			if(status == 0) {
				mSetting.setAudioCueSpeedAvg(false);
			}else if(status == 1){
				mSetting.setAudioCueSpeedAvg(true);
			}
			break;
		case R.id.distanceSwitch:
			if(status == 0) {
				mSetting.setAudioCueDistance(false);
			}else if(status == 1){
				mSetting.setAudioCueDistance(true
						);
			}
			break;
		case R.id.timeSwitch:
			if(status == 0) {
				mSetting.setAudioCueTime(false);
			}else if(status == 1){
				mSetting.setAudioCueTime(true);
			}
			break;
		case R.id.caloriesSwitch:
			if(status == 0) {
				mSetting.setAudioCueCalories(false);
			}else if(status == 1){
				mSetting.setAudioCueCalories(true);
			}
			break;
		case R.id.paceSwitch:
			if(status == 0) {
				mSetting.setAudioCuePace(false);
			}else if(status == 1){
				mSetting.setAudioCuePace(true);
			}
			break;
		case R.id.heartRateSwitch:
			if(status == 0) {
				mSetting.setAudioCueHeartRate(false);
			}else if(status == 1){
				mSetting.setAudioCueHeartRate(true);
			}
			break;
		case R.id.averHRSwitch:
			if(status == 0) {
				mSetting.setAudioCueHeartRateAvg(false);
			}else if(status == 1){
				mSetting.setAudioCueHeartRateAvg(true);
			}
			break;
		case R.id.powerSwitch:
			if(status == 0) {
				mSetting.setAudioCuePower(false);
			}else if(status == 1){
				mSetting.setAudioCuePower(true);
			}
			break;
		case R.id.averPowerSwitch:
			if(status == 0) {
				mSetting.setAudioCuePowerAvg(false);
			}else if(status == 1){
				mSetting.setAudioCuePowerAvg(true);
			}
			break;
		case R.id.cadenceSwitch:
			if(status == 0) {
				mSetting.setAudioCueCadence(false);
			}else if(status == 1){
				mSetting.setAudioCueCadence(true);
			}
			break;
		case R.id.goalSwitch:
			if(status == 0) {
				mSetting.setAudioCueGoalProgression(false);
			}else if(status == 1){
				mSetting.setAudioCueGoalProgression(true);
			}
			break;
		}
	}
}
