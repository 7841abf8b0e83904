/*
 * Renders the settings screen of the app inside a support-library Fragment: onCreateView inflates
 * the layout, applies Quicksand fonts, finds each control and attaches listeners, then initInfo
 * fills the controls from the shared Setting held by IMEngine. The boolean and int fields mirror
 * that Setting. Every user change updates the matching field and then calls saveData with a
 * SettingItems constant, which copies just that one field back into Setting. Turning cloud service
 * off, from either the connect switch or the connect button, clears three database tables, resets
 * the profile and drops the stored FacebookConnect session. Turning it on closes the host activity
 * and opens LoginOrRegisterActivity.
 */
package com.garrerio.bluetooth.le.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garrerio.bluetooth.le.AboutActivity;
import com.garrerio.bluetooth.le.AdActivity;
import com.garrerio.bluetooth.le.AudioCueSettingActivity;
import com.garrerio.bluetooth.le.EmailEditorActivity;
import com.garrerio.bluetooth.le.HeartZoneActivity;
import com.garrerio.bluetooth.le.LoginOrRegisterActivity;
import com.garrerio.bluetooth.le.PowerZoneActivity;
import com.garrerio.bluetooth.le.R;
import com.garrerio.bluetooth.le.ResetPasswordActivity;
import com.garrerio.bluetooth.le.WallpaperActivity;
import com.garrerio.bluetooth.le.engine.IMEngine;
import com.garrerio.bluetooth.le.entity.Setting;
import com.garrerio.bluetooth.le.orm.DatabaseHelper;
import com.garrerio.bluetooth.le.share.FacebookConnect;
import com.garrerio.bluetooth.le.view.MySwitchView;

import java.sql.SQLException;

/**
 * One object is the click, seek bar and text listener for many views, so each callback tells its
 * sources apart by comparing the view it receives with the stored fields.
 */
public class FragmentNormal extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, TextWatcher{
	/**
	 * Written only by changeMetric, which stores the unit choice under the "isMetric" key in
	 * addition to the profile.
	 */
	private SharedPreferences bluetoothsetting;
	
	/**
	 * Selects which single field saveData copies into Setting; each constant has its own case
	 * there.
	 */
	enum SettingItems {
		UNIT, HEARTALARM, POWERALARM, SPEEDSENSOR, WHEELCIR, AUDIOCUE, FREQUENCY, VOLUME, CLOUDSERVICE
	}
	TextView mTextMetric = null;
	TextView mTextImperial = null;
	
	TextView mTextUserSection = null;
	
	LinearLayout mLayoutMetric = null;
	LinearLayout mLayoutImperial = null;
	
	RelativeLayout mBtnWallpaper = null; 
	RelativeLayout mBtnTutorial = null;
	RelativeLayout mBtnEmail = null;
	
	TextView mTxtConnect = null;
	RelativeLayout mBtnConnect = null;
	MySwitchView mSensorSpeed = null;
	
	EditText mEditWheel = null;
	
	MySwitchView mHRAlarm = null;
	MySwitchView mPowerAlarm = null;

	SeekBar mFrequency = null;
	TextView mFrequencyValue = null;
	MySwitchView mAudioCue = null;
	SeekBar mVolume = null;
	TextView mVolumeValue = null;
	
	RelativeLayout mAudioCueLayout = null;
	RelativeLayout mTipsLayout = null;
	RelativeLayout mResetPWLayout = null;
	RelativeLayout mCopyRightsLayout = null;
	RelativeLayout mHRAlarmLayout = null;
	RelativeLayout mPowerAlarmLayout = null;
	RelativeLayout mSpeedSensorLayout = null;
	
	/**
	 * These defaults are overwritten by initInfo before the user can interact, so the values read
	 * from Setting take effect, not these.
	 */
	boolean bMetric = true;
	boolean bHeartAlarm = true;
	boolean bPowerAlarm = true;
	boolean bSpeedSensor = true;
	int iWheelCir = 0;
	boolean bAudioCue = true;
	int iFrequency = 0;
	int iVolume = 0;
	/**
	 * True while cloud service is enabled in Setting; both disconnect paths and the login path
	 * test it so that repeated toggles in the same direction do nothing.
	 */
	boolean bConnected = false;
	MySwitchView mLoginout = null;
	RelativeLayout mResetPasswordLayout = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(
    			LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.fragment_normal, container, false);
    	
		TextView generalTips = (TextView)view.findViewById(R.id.generalTips);
		generalTips.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"fonts/Quicksand-Regular.otf"));
		
		TextView generalTutorial = (TextView)view.findViewById(R.id.generalTutorial);
		generalTutorial.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"fonts/Quicksand-Regular.otf"));
		
		TextView userSettingPassword = (TextView)view.findViewById(R.id.userSettingPassword);
		userSettingPassword.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"fonts/Quicksand-Regular.otf"));
		
		TextView userSettingEmail = (TextView)view.findViewById(R.id.userSettingEmail);
		userSettingEmail.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"fonts/Quicksand-Regular.otf"));
		
		TextView aboutGarreRio = (TextView)view.findViewById(R.id.aboutGarreRio);
		aboutGarreRio.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"fonts/Quicksand-Regular.otf"));
		
		TextView unitText = (TextView)view.findViewById(R.id.unitText);
		unitText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"fonts/Quicksand-Regular.otf"));
		
		TextView textMetric = (TextView)view.findViewById(R.id.textMetric);
		textMetric.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"fonts/Quicksand-Bold.otf"));
		
		TextView dataHeartAlarm = (TextView)view.findViewById(R.id.dataHeartAlarm);
		dataHeartAlarm.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Quicksand-Regular.otf"));
		
		TextView dataPowerAlarm = (TextView)view.findViewById(R.id.dataPowerAlarm);
		dataPowerAlarm.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Quicksand-Regular.otf"));
		
		TextView ssText = (TextView)view.findViewById(R.id.ssText);
		ssText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Quicksand-Regular.otf"));
		
		TextView Circumferencetitle = (TextView)view.findViewById(R.id.Circumferencetitle);
		Circumferencetitle.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Quicksand-Regular.otf"));
		
		TextView editCircumference = (TextView)view.findViewById(R.id.editCircumference);
		editCircumference.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Quicksand-Regular.otf"));
		
		TextView CircumferenceUnit = (TextView)view.findViewById(R.id.CircumferenceUnit);
		CircumferenceUnit.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Quicksand-Regular.otf"));
		
		TextView acText = (TextView)view.findViewById(R.id.acText);
		acText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Quicksand-Regular.otf"));
		
		TextView frequencyTitle = (TextView)view.findViewById(R.id.frequencyTitle);
		frequencyTitle.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Quicksand-Regular.otf"));
		
		TextView frequencyValue = (TextView)view.findViewById(R.id.frequencyValue);
		frequencyValue.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Quicksand-Regular.otf"));
		
		TextView volumeTitle = (TextView)view.findViewById(R.id.volumeTitle);
		volumeTitle.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Quicksand-Italic.otf"));
		
		TextView volumeValue = (TextView)view.findViewById(R.id.volumeValue);
		volumeValue.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Quicksand-Italic.otf"));
		
		TextView textCloud = (TextView)view.findViewById(R.id.textCloud);
		textCloud.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Quicksand-Bold.otf"));
		
		TextView acText2 = (TextView)view.findViewById(R.id.acText2);
		acText2.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Quicksand-Italic.otf"));
		
		TextView garreRioCloudResetPassword = (TextView)view.findViewById(R.id.garreRioCloudResetPassword);
		garreRioCloudResetPassword.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Quicksand-Italic.otf"));
		
    	// Must be obtained before initInfo runs, because initInfo calls changeMetric, which writes
    	// to these preferences.
    	bluetoothsetting = getActivity().getSharedPreferences("bluetoothsetting", Context.MODE_PRIVATE);
    	mTextMetric = (TextView)view.findViewById(R.id.textMetric);
        mTextMetric.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Quicksand-Bold.otf"));
        mTextImperial = (TextView)view.findViewById(R.id.textImperial);
        mTextImperial.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Quicksand-Bold.otf"));

        mLayoutMetric = (LinearLayout)view.findViewById(R.id.layoutMetric);
        mLayoutImperial = (LinearLayout)view.findViewById(R.id.layoutImperial);
        
        mLayoutMetric.setOnClickListener(this);
        mLayoutImperial.setOnClickListener(this);
        
        mBtnWallpaper = (RelativeLayout)view.findViewById(R.id.btnWallpaper);
        mBtnWallpaper.setOnClickListener(this);
        
        mBtnTutorial = (RelativeLayout)view.findViewById(R.id.btnTuto);
        mBtnTutorial.setOnClickListener(this);
        
        mBtnEmail = (RelativeLayout)view.findViewById(R.id.btnModifyEmail);
        // Hidden and given no click listener, so the mBtnEmail branch in onClick cannot be reached
        // from this view.
        mBtnEmail.setVisibility(View.GONE);
        
        mBtnConnect = (RelativeLayout)view.findViewById(R.id.btnConnect);
        mBtnConnect.setOnClickListener(this);
        
        // Uses the same acText2 view that was given the italic font above; its label reflects the
        // cloud flag at creation time.
        mTxtConnect = (TextView)view.findViewById(R.id.acText2);
        bConnected = IMEngine.getInstance().setting.isCloudService();
        if (bConnected)
        	mTxtConnect.setText(getString(R.string.menu_disconnect));
        else
        	mTxtConnect.setText(getString(R.string.menu_connect));
        
        mTextUserSection = (TextView)view.findViewById(R.id.textUserSection);
        mTextUserSection.setVisibility(View.GONE);       
        
        mSensorSpeed = (MySwitchView)view.findViewById(R.id.sensorSpeedSwitch);
        // MySwitchView reports status 0 for off and 1 for on; any other status changes nothing and
        // saves nothing.
        mSensorSpeed.setOnSwitchChangedListener(new MySwitchView.OnSwitchChangedListener() {
			
			@Override
			public void onSwitchChanged(MySwitchView obj, int status) {
				if (status == 0) {
					bSpeedSensor = false;
					saveData(SettingItems.SPEEDSENSOR);
				}
				else if (status == 1) {
					bSpeedSensor = true;
					saveData(SettingItems.SPEEDSENSOR);
				}
			}
		});
        
        mAudioCue = (MySwitchView)view.findViewById(R.id.audioCueSwitch);
        mAudioCue.setOnSwitchChangedListener(new MySwitchView.OnSwitchChangedListener() {
			
			@Override
			public void onSwitchChanged(MySwitchView obj, int status) {
				if (status == 0) {
					bAudioCue = false;
					saveData(SettingItems.AUDIOCUE);
				}
				else if (status == 1) {
					bAudioCue = true;
					saveData(SettingItems.AUDIOCUE);
				}
			}
		});
        
        mPowerAlarm = (MySwitchView)view.findViewById(R.id.powerAlarmSwitch);
        mPowerAlarm.setOnSwitchChangedListener(new MySwitchView.OnSwitchChangedListener() {
			
			@Override
			public void onSwitchChanged(MySwitchView obj, int status) {
				if (status == 0) {
					bPowerAlarm = false;
					saveData(SettingItems.POWERALARM);
				}
				else if (status == 1) {
					bPowerAlarm = true;
					saveData(SettingItems.POWERALARM);
				}
			}
		});
        
        mHRAlarm = (MySwitchView)view.findViewById(R.id.hrAlarmSwitch);
        mHRAlarm.setOnSwitchChangedListener(new MySwitchView.OnSwitchChangedListener() {
			
			@Override
			public void onSwitchChanged(MySwitchView obj, int status) {
				if (status == 0) {
					bHeartAlarm = false;
					saveData(SettingItems.HEARTALARM);
				}
				else if (status == 1) {
					bHeartAlarm = true;
					saveData(SettingItems.HEARTALARM);
				}
			}
		});
        
        // The text watcher is attached before initInfo, so the setText in initInfo calls
        // afterTextChanged and saves the circumference it just read.
        mEditWheel = (EditText)view.findViewById(R.id.editCircumference);
        mEditWheel.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Quicksand-Bold.otf"));
        mEditWheel.addTextChangedListener(this);
        
        // Both seek bars share onProgressChanged, which tells them apart by reference.
        mFrequency = (SeekBar)view.findViewById(R.id.seekFrequency);
        mFrequency.setOnSeekBarChangeListener(this);
        mFrequencyValue = (TextView)view.findViewById(R.id.frequencyValue);
        
        mVolume = (SeekBar)view.findViewById(R.id.seekVolume);
        mVolume.setOnSeekBarChangeListener(this);
        mVolumeValue = (TextView)view.findViewById(R.id.volumeValue);
        
        mAudioCueLayout = (RelativeLayout)view.findViewById(R.id.btnAudioCue);
        mAudioCueLayout.setOnClickListener(this);
        
        mTipsLayout = (RelativeLayout)view.findViewById(R.id.btnTips);
        mTipsLayout.setOnClickListener(this);
        
        mResetPWLayout = (RelativeLayout)view.findViewById(R.id.btnResetPassword);
        // Hidden and given no click listener, matching the empty branch for it in onClick.
        mResetPWLayout.setVisibility(View.GONE);
        
        mCopyRightsLayout = (RelativeLayout)view.findViewById(R.id.btnCopyrights);
        mCopyRightsLayout.setOnClickListener(this);
        
        mHRAlarmLayout = (RelativeLayout)view.findViewById(R.id.btnHRAlarm);
        mHRAlarmLayout.setOnClickListener(this);
        
        mPowerAlarmLayout = (RelativeLayout)view.findViewById(R.id.btnPowerAlarm);
        mPowerAlarmLayout.setOnClickListener(this);
        
        mSpeedSensorLayout = (RelativeLayout)view.findViewById(R.id.btnSpeedSensor);
        mSpeedSensorLayout.setOnClickListener(this);
        
        mResetPasswordLayout = (RelativeLayout)view.findViewById(R.id.layoutResetPassword);
        mResetPasswordLayout.setOnClickListener(this);
        
        mLoginout = (MySwitchView)view.findViewById(R.id.connectSwitch);
        mLoginout.setOnSwitchChangedListener(new MySwitchView.OnSwitchChangedListener() {
			
			@Override
			public void onSwitchChanged(MySwitchView obj, int status) {
				// Switching off acts only when currently connected, so a second off does not
				// repeat the clean-up.
				if (status == 0) {
					
					if(bConnected) {
						bConnected = false;
						saveData(SettingItems.CLOUDSERVICE);
						mTxtConnect.setText(getString(R.string.menu_connect));
						
						//clean database
						DatabaseHelper dbhelper = DatabaseHelper.getInstance(getActivity());
						// The three deletes run in order inside one try, so an SQLException from
						// any of them skips the remaining deletes, the profile reset and the
						// session close; the flag and label have already changed by then.
						try {
							dbhelper.getTrainingDao().deleteBuilder().delete();
							dbhelper.getLocationDao().deleteBuilder().delete();
							dbhelper.getLapDao().deleteBuilder().delete();
							
							// Resets the shared profile to fixed defaults, for example weight
							// 75.0, height 175.0, age 35, metric units and empty names, token and
							// email.
							Setting setting = IMEngine.getInstance().setting;
							setting.getProfile().setLastName("");
							setting.getProfile().setFirstName("");
							setting.getProfile().setMan(true);
							setting.getProfile().setMetric(true);
							setting.getProfile().setWeight(75.0d);
							setting.getProfile().setHeight(175.0d);
							setting.getProfile().setAge(35);
							setting.getProfile().setTokenKey("");
							setting.getProfile().setEmail("");
							
							// The state is logged before and after closing; the static reference
							// is then set to null so later code finds no session.
							if (FacebookConnect.curSession != null) {
								Log.i("FacebookConnect", "status:" + FacebookConnect.curSession.getState());
								if (FacebookConnect.curSession.isOpened()) {
									FacebookConnect.curSession.close();
								}
								Log.i("FacebookConnect", "status:" + FacebookConnect.curSession.getState());
								FacebookConnect.curSession = null;
							}
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
				}
				else if (status == 1) {
					// Switching on while disconnected ends the host activity and then opens the
					// login or register screen; bConnected is not changed here.
					if(!bConnected) {
						getActivity().finish();
						startActivity(new Intent(getActivity(), LoginOrRegisterActivity.class));
					}
				}
			}
		});
        
        // Runs last because it sets values on every control found above, and with listeners
        // already attached those changes may call back into this class.
        initInfo();
        return view;
    }
    
    /**
     * Sets the field, stores it both in the preferences (with a synchronous commit) and in the
     * profile through saveData, and then recolours the two unit buttons.
     */
    private void changeMetric(boolean isMetric) {
    	bMetric = isMetric;
    	bluetoothsetting.edit()
                .putBoolean("isMetric", bMetric)
                .commit();
    	saveData(SettingItems.UNIT);
    	
    	// The selected unit gets white text and the "on" background; the other gets the fixed
    	// green-yellow colour and the "off" background.
    	if (isMetric) {
    		mTextMetric.setTextColor(Color.WHITE);
    		mTextImperial.setTextColor(Color.parseColor("#b2ca39"));
    		
    		mLayoutImperial.setBackgroundResource(R.drawable.profile_button_female_off);
    		mLayoutMetric.setBackgroundResource(R.drawable.profile_button_male_on);
    	}
    	else {
    		mTextMetric.setTextColor(Color.parseColor("#b2ca39"));
    		mTextImperial.setTextColor(Color.WHITE);
    		
    		mLayoutImperial.setBackgroundResource(R.drawable.profile_button_female_on);
    		mLayoutMetric.setBackgroundResource(R.drawable.profile_button_male_off);
    	}
    }

	@Override
	public void onClick(View v) {
		if (v.equals(mLayoutMetric)) {
			changeMetric(true);
		}
		else if (v.equals(mLayoutImperial)) {
			changeMetric(false);
		}
		else if (v.equals(mBtnWallpaper)) {
			Intent intent = new Intent(getActivity(), WallpaperActivity.class);
        	getActivity().startActivity(intent);
		}
		else if (v.equals(mBtnTutorial)) {
			Intent intent = new Intent(getActivity(), AdActivity.class);
			// Stores "NONE" under "INSTALLED" in the "installed" preferences before opening
			// AdActivity.
			SharedPreferences spInstalled = getActivity().getSharedPreferences("installed", Context.MODE_PRIVATE);
			spInstalled.edit().putString("INSTALLED", "NONE").commit();
        	getActivity().startActivity(intent);
		}
		else if (v.equals(mBtnEmail)) {
			Intent intent = new Intent(getActivity(), EmailEditorActivity.class);
			getActivity().startActivity(intent);
		}
		else if (v.equals(mAudioCueLayout)) {
			Intent intent = new Intent(getActivity(), AudioCueSettingActivity.class);
			getActivity().startActivity(intent);
		}
		else if (v.equals(mTipsLayout)) {
			// Opens a fixed web page through ACTION_VIEW; if no app handles it, startActivity
			// throws ActivityNotFoundException, which is not caught here.
			Uri uri = Uri.parse("http://www.maker.example/support/faqs/");
	        Intent tipsIntent = new Intent(Intent.ACTION_VIEW,uri);
	        startActivity(tipsIntent);
		}
		else if (v.equals(mResetPWLayout)) {
			// hidden entry, nothing to do
		}
		else if (v.equals(mCopyRightsLayout)) {
			Intent intent = new Intent(getActivity(), AboutActivity.class);
	        getActivity().startActivity(intent);
		}
		else if (v.equals(mHRAlarmLayout)) {
			Intent intent = new Intent(getActivity(), HeartZoneActivity.class);
			getActivity().startActivity(intent);
		}
		else if (v.equals(mPowerAlarmLayout)) {
			Intent intent = new Intent(getActivity(), PowerZoneActivity.class);
			getActivity().startActivity(intent);
		}
		else if (v.equals(mSpeedSensorLayout)) {
			Uri uri = Uri.parse("http://www.maker.example/comfort-cadence/");
	        Intent sensorSpeedIntent = new Intent(Intent.ACTION_VIEW,uri);
	        startActivity(sensorSpeedIntent);
		}
		else if (v.equals(mResetPasswordLayout)) {
			Intent intent = new Intent(getActivity(), ResetPasswordActivity.class);
			getActivity().startActivity(intent);
		}
		else if (v.equals(mBtnConnect)) {
			if(bConnected) {
				bConnected = false;
				saveData(SettingItems.CLOUDSERVICE);
				mTxtConnect.setText(getString(R.string.menu_connect));
				//clean database
				DatabaseHelper dbhelper = DatabaseHelper.getInstance(getActivity());
				// As in the switch handler, an SQLException from any delete skips the rest of the
				// clean-up after the flag has already been saved as false.
				try {
					dbhelper.getTrainingDao().deleteBuilder().delete();
					dbhelper.getLocationDao().deleteBuilder().delete();
					dbhelper.getLapDao().deleteBuilder().delete();
					
					Setting setting = IMEngine.getInstance().setting;
					setting.getProfile().setLastName("");
					setting.getProfile().setFirstName("");
					setting.getProfile().setMan(true);
					setting.getProfile().setMetric(true);
					setting.getProfile().setWeight(75.0d);
					setting.getProfile().setHeight(175.0d);
					setting.getProfile().setAge(35);
					setting.getProfile().setTokenKey("");
					setting.getProfile().setEmail("");
					
					if (FacebookConnect.curSession != null) {
						Log.i("FacebookConnect", "status:" + FacebookConnect.curSession.getState());
						if (FacebookConnect.curSession.isOpened()) {
							FacebookConnect.curSession.close();
						}
						Log.i("FacebookConnect", "status:" + FacebookConnect.curSession.getState());
						FacebookConnect.curSession = null;
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			else {
				getActivity().finish();
				startActivity(new Intent(getActivity(), LoginOrRegisterActivity.class));
			}
		}
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (seekBar.equals(mFrequency)) {
			iFrequency = progress;
			mFrequencyValue.setText(String.format("%d min", progress));
			saveData(SettingItems.FREQUENCY);
		}
		else if (seekBar.equals(mVolume)) {
			iVolume = progress;
			// The doubled percent sign prints a literal percent, so progress 80 shows "80 %".
			mVolumeValue.setText(String.format("%d %%", progress));
			saveData(SettingItems.VOLUME);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
	
	/**
	 * Loads every field from the shared Setting, then pushes the values into the controls;
	 * changeMetric here also writes the unit back to Setting and to the preferences.
	 */
	void initInfo() {
		Setting setting = IMEngine.getInstance().setting;
		
		bMetric = setting.getProfile().isMetric();
		bHeartAlarm = setting.isHrAlarm();
		bPowerAlarm = setting.isPowerAlarm();
		bSpeedSensor = setting.isSpeedFromSensor();
		iWheelCir = setting.getWheelCircumference();
		bAudioCue = setting.isAudiocue();
		iFrequency = setting.getAudioCueFreq();
		iVolume = setting.getAudioCueVolume();
		bConnected = setting.isCloudService();
		
		// Cloud status comes from the value read just above, which repeats the read done in
		// onCreateView for the label.
		mLoginout.setStatus(bConnected);
    	changeMetric(bMetric);
    	
    	mSensorSpeed.setStatus(bSpeedSensor);
    	mAudioCue.setStatus(bAudioCue);
    	mHRAlarm.setStatus(bHeartAlarm);
    	mPowerAlarm.setStatus(bPowerAlarm);
    	
    	// A stored circumference of 0 shows "0"; that text is non-empty and parses, so
    	// afterTextChanged saves 0 again.
    	mEditWheel.setText(String.valueOf(iWheelCir));
    	
    	// setProgress is clamped to the bar's range by SeekBar, while the label beside it shows
    	// the stored number unclamped.
    	mFrequency.setProgress(iFrequency);
    	mFrequencyValue.setText(String.format("%d min", iFrequency));
    	mVolume.setProgress(iVolume);
    	mVolumeValue.setText(String.format("%d %%", iVolume));
	}
	
	/**
	 * Copies one field into the Setting owned by IMEngine, chosen by toSet; the other fields are
	 * left as they are, so callers must update the field before calling.
	 */
	void saveData(SettingItems toSet) {
		Setting setting = IMEngine.getInstance().setting;
		
		switch (toSet) {
		case UNIT:
			setting.getProfile().setMetric(bMetric);
			break;
		case HEARTALARM:
			setting.setHrAlarm(bHeartAlarm);
			break;
		case POWERALARM:
			setting.setPowerAlarm(bPowerAlarm);
			break;
		case SPEEDSENSOR:
			setting.setSpeedFromSensor(bSpeedSensor);
			break;
		case WHEELCIR:
			setting.setWheelCircumference(iWheelCir);
			break;
		case AUDIOCUE:
			setting.setAudiocue(bAudioCue);
			break;
		case FREQUENCY:
			setting.setAudioCueFreq(iFrequency);
			break;
		case VOLUME:
			setting.setAudioCueVolume(iVolume);
			break;
		case CLOUDSERVICE:
			setting.setCloudService(bConnected);
			break;
		default:
			break;
		}
	}

	/**
	 * Only non-empty text is parsed, so clearing the field keeps the last saved circumference, as
	 * does a number too long for an int.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		if (!s.toString().isEmpty()) {
			try {
				// Integer.valueOf accepts an optional sign, so "2096" stores 2096 and "-5" stores
				// -5; text such as "20a" throws NumberFormatException, which is caught so the
				// previous value stays.
				iWheelCir = Integer.valueOf(s.toString());
				saveData(SettingItems.WHEELCIR);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
}
