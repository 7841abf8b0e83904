/*
 * Shows and edits the user's body profile (names, gender, weight, height, age and unit system),
 * which lives in the Profile held by the shared IMEngine setting. onCreate finds the views,
 * applies the localized labels and font, then copies the profile into the fields and wheels; when
 * cloud service is on, it also asks the server for the profile and redraws if the reply is valid.
 * The wheels and the gender and unit toggles write into that shared profile as soon as they
 * change. The register button validates the names, copies them in, fills default heart-rate
 * values, and then either starts a sync and closes, when no EMAIL extra was passed, or sends a
 * create-profile request. This activity is the listener for that request. onDestroy dismisses the
 * progress dialog and calls updateProfile to store the profile.
 */
package com.garrerio.bluetooth.le;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrerio.bluetooth.le.cloud.SyncManager;
import com.garrerio.bluetooth.le.cloud.net.ConnectionManager;
import com.garrerio.bluetooth.le.cloud.net.Crypto;
import com.garrerio.bluetooth.le.cloud.net.ServerResponseListener;
import com.garrerio.bluetooth.le.cloud.request.Request;
import com.garrerio.bluetooth.le.cloud.request.RequestFactory;
import com.garrerio.bluetooth.le.common.Utils;
import com.garrerio.bluetooth.le.comp.wheel.OnWheelChangedListener;
import com.garrerio.bluetooth.le.comp.wheel.WheelView;
import com.garrerio.bluetooth.le.comp.wheel.adapter.ArrayAdapter;
import com.garrerio.bluetooth.le.engine.IMEngine;
import com.garrerio.bluetooth.le.engine.IMFunctions;
import com.garrerio.bluetooth.le.entity.Setting;
import com.garrerio.bluetooth.le.home.HomeActivity;
import com.garrerio.bluetooth.le.orm.entity.Profile;
import com.garrerio.bluetooth.le.util.Optional;

import net.louislam.android.L;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click handler for every button and as the ServerResponseListener for the
 * create-profile request sent from the register button.
 */
public class ProfileActivity extends Activity implements View.OnClickListener, ServerResponseListener<Boolean>{
	
	//----------------------------------------
	// attributes
	private ImageButton btnNav;
	private ImageButton btnHome;
	
	private Button btnRegister;
	private Button btnWorkout;
	private ImageView buttonMale;

	private TextView textLastName;
	private TextView textFirstName;
	
	private WheelView heightWheel;
	private WheelView weightWheel;
	private WheelView ageWheel;
	
	private TextView mTextMetric=null;
	private TextView mTextImperial=null;
	private LinearLayout mLayoutMetric=null;
	private LinearLayout mLayoutImperial=null;
	
	private String lastName ="";
	private String firstName="";
	/**
	 * True means male: changeGender stores its argument here and passes the same value to setMan.
	 */
	private boolean gender = false;
	/**
	 * Weight and height hold the metric wheel numbers (30–150 and 100–240) even while imperial
	 * labels are shown, because only getWeights and getHeights convert, and they convert just the
	 * label text.
	 */
	private double weight = 0;
	private double height = 0;
	private int age = 0;
	
	/**
	 * Both are copied from the launching intent's extras and are null when the extras are absent;
	 * a null email selects the sync path on register instead of account creation.
	 */
	private String strEmail ="";
	private String strPassword="";
	/**
	 * Empty until the register button shows a dialog; onDestroy dismisses it only if it is
	 * present.
	 */
	Optional<ProgressDialog> mProgressDialog = new Optional<ProgressDialog>();
	
	
	
	
	//----------------------------------------
	// labels (from language file)
	private TextView profileSectionText;
	private TextView lastNameLabel;
	private TextView firstNameLabel;
	private TextView genderLabel;
	private TextView weightLabel;
	private TextView heightLabel;
	private TextView ageLabel;

	//----------------------------------------
	// onCreate 
	@Override
	public void onCreate(Bundle savedInstanceState)	{
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_profile);
		// initComponent must run first because initLabel and initData use the views it looks up.
		initComponent();
		initLabel();
		initData();
	}
	
	// initialize components of the view
	private void initComponent(){
		btnWorkout = (Button) findViewById(R.id.btnWorkout);
		btnWorkout.setOnClickListener(this);
		
		// These containers are declared further down; the wheels are built in code and added to
		// them below.
		layoutWeight = (LinearLayout)findViewById(R.id.layoutWeight);
		layoutHeight = (LinearLayout)findViewById(R.id.layoutHeight);
		layoutAge = (LinearLayout)findViewById(R.id.layoutAge);
		buttonMale = (ImageView)findViewById(R.id.buttonMale);
		textFirstName = (TextView)findViewById(R.id.textFirstName);
		textLastName = (TextView)findViewById(R.id.textLastName);
		
		mTextMetric = (TextView)findViewById(R.id.textMetric);
		mTextImperial = (TextView)findViewById(R.id.textImperial);
		mLayoutMetric= (LinearLayout)findViewById(R.id.layoutMetric);
		mLayoutImperial=(LinearLayout)findViewById(R.id.layoutImperial);
		mLayoutMetric.setOnClickListener(this);
		mLayoutImperial.setOnClickListener(this);
		
		weightWheel = new WheelView(getApplicationContext());
		weightWheel.setViewAdapter(new ArrayAdapter(getApplicationContext(), getWeights()));
		weightWheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Converts the wheel index back to a value by adding the list's starting number,
				// e.g. index 40 gives 70. The result goes straight into the shared profile, so it
				// takes effect even if register is never pressed.
				weight = newValue+30;
				IMEngine.getInstance().setting.getProfile().setWeight(weight);
			}
		});
		
		heightWheel = new WheelView(getApplicationContext());
		heightWheel.setViewAdapter(new ArrayAdapter(getApplicationContext(), getHeights()));
		
		heightWheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Index 0 is 100, so index 70 gives 170.
				height = newValue+100;
				IMEngine.getInstance().setting.getProfile().setHeight(height);
			}
		});
		
		ageWheel = new WheelView(getApplicationContext());
		ageWheel.setViewAdapter(new ArrayAdapter(getApplicationContext(), getAges()));
		
		ageWheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Index 0 is age 10, so index 25 gives 35.
				age = newValue+10;
				IMEngine.getInstance().setting.getProfile().setAge(age);
			}
		});
		
		layoutWeight.addView(weightWheel);
		layoutHeight.addView(heightWheel);
		layoutAge.addView(ageWheel);
		
		//labels
		profileSectionText=(TextView)findViewById(R.id.profileSection);
		lastNameLabel=(TextView)findViewById(R.id.lastNameLabel);
		firstNameLabel=(TextView)findViewById(R.id.firstNameLabel);
		genderLabel=(TextView)findViewById(R.id.genderLabel);
		weightLabel=(TextView)findViewById(R.id.weightLabel);
		heightLabel=(TextView)findViewById(R.id.heightLabel);
		ageLabel=(TextView)findViewById(R.id.ageLabel);

		btnNav = (ImageButton) findViewById(R.id.btnNav);
		btnRegister = (Button) findViewById(R.id.buttonRegister);
		buttonMale.setOnClickListener(this);
		btnNav.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
		
		btnHome = (ImageButton) findViewById(R.id.btnHome);
		btnHome.setOnClickListener(this);
	}
	
	// labels
	private void initLabel() {
		//---------------------------
		// initialize labels (text + font)
		profileSectionText.setText(getResources().getString(R.string.profileSection));

		// Each call loads the font asset again instead of reusing one Typeface.
		profileSectionText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Quicksand-Bold.otf"));

		lastNameLabel.setText(getResources().getString(R.string.profileLastname));
		lastNameLabel.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Quicksand-Bold.otf"));
		
		firstNameLabel.setText(getResources().getString(R.string.profileFirstname));
		firstNameLabel.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Quicksand-Bold.otf"));
		
		genderLabel.setText(getResources().getString(R.string.profileGender));
		genderLabel.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Quicksand-Bold.otf"));
		
		weightLabel.setText(getResources().getString(R.string.profileWeight));
		weightLabel.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Quicksand-Bold.otf"));		
		
		heightLabel.setText(getResources().getString(R.string.profileHeight));
		heightLabel.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Quicksand-Bold.otf"));
		
		ageLabel.setText(getResources().getString(R.string.profileAge));
		ageLabel.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Quicksand-Bold.otf"));
		
		textLastName.setHint(getResources().getString(R.string.profileLastname));
		textLastName.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Quicksand-Bold.otf"));
		
		textFirstName.setHint(getResources().getString(R.string.profileFirstname));
		textFirstName.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Quicksand-Bold.otf"));
		//---------------------------
		
		// menu title = my personal data
		TextView tv = (TextView) findViewById(R.id.txtTitle);
		tv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Quicksand-Bold.otf"));
		tv.setTextSize(20);
		tv.setTextColor(getResources().getColorStateList(android.R.color.white));
		tv.setText(R.string.menuPersonalData); 
		
	}
	
	// wheel containers
	private LinearLayout layoutWeight;
	private LinearLayout layoutHeight;
	private LinearLayout layoutAge;
	
	// init data onCreate()
	private void initData() {
		Setting setting = IMEngine.getInstance().setting;
		lastName = setting.getProfile().getLastName();
		firstName = setting.getProfile().getFirstName();
		gender = setting.getProfile().isMan();
		weight = setting.getProfile().getWeight();
		height = setting.getProfile().getHeight();
		age = setting.getProfile().getAge();
		
		textLastName.setText(lastName);
		textFirstName.setText(firstName);
		// changeGender and changeMetric also write their value back into the profile, and
		// changeGender sets the gender field as well.
		changeGender(gender);
		changeMetric(setting.getProfile().isMetric());
		// Reverses the listener offsets to select the stored value. The cast truncates, so a
		// stored weight of 72.6 gives index (int)42.6 = 42, which shows 72.
		ageWheel.setCurrentItem(age-10);
		weightWheel.setCurrentItem((int)(setting.getProfile().getWeight() - 30));
		heightWheel.setCurrentItem((int)(setting.getProfile().getHeight() - 100));
		
		// getStringExtra returns null when the extra was not put, which is the case when this
		// screen is opened other than from registration.
		strEmail = getIntent().getStringExtra("EMAIL");
		strPassword = getIntent().getStringExtra("PASSWORD");
		
		// if I'm already logged in
		if (IMEngine.getInstance().setting.isCloudService()) {
			//----------------------------------
			// REQUEST profile
			
			Profile p = IMEngine.getInstance().setting.getProfile();
			
			// build the request to get profile from server
			Request r = RequestFactory.newGetProfileRequest(p, new ServerResponseListener<Boolean>() {
				// on receiving a valid response from server get
				public void onServerResponse(Boolean validResponse) {
					// On a false reply nothing is redrawn and the locally loaded values stay.
					if (validResponse) {
						
						// update data
						lastName = setting.getProfile().getLastName();
						firstName = setting.getProfile().getFirstName();
						gender = setting.getProfile().isMan();
						weight = setting.getProfile().getWeight();
						height = setting.getProfile().getHeight();
						age = setting.getProfile().getAge();
						
						// redraw the graphics/labels with the new data
						textLastName.setText(lastName);
						textFirstName.setText(firstName);
						changeGender(gender);
						changeMetric(setting.getProfile().isMetric());
						ageWheel.setCurrentItem(age-10);
						weightWheel.setCurrentItem((int)(setting.getProfile().getWeight() - 30));
						heightWheel.setCurrentItem((int)(setting.getProfile().getHeight() - 100));
					}
				}
				// if there was an error, inform the user
				public void onServerError(Throwable error) {
					// The error is only shown as a toast; the screen stays open with the local
					// values.
					SyncManager.getInstance().toastError(error, ProfileActivity.this);
				}
			});
			
			// pass the request to the Connection Manager
			ConnectionManager.Factory.getInstance().handleRequest(r);
		}
	}
	

	// handles clicks on the buttons of this view
	public void onClick(View v) 
	{
		
		//-----------------------------------------------------------------------------
		if(v.equals(btnNav)){
			// Typed names are not copied into the profile on this path, because they are only read
			// in chkValidation. Wheel, gender and unit changes were already stored, and onDestroy
			// still calls updateProfile.
			finish();
		}
		
		//----------------------------------------------------------------------------
		// Gender
		else if(v.equals(buttonMale)){
			changeGender(gender?false:true);
		}


		//----------------------------------------------------------------------------
		// Register button
		else if(v.equals(btnRegister)){
            // chkValidation also reloads lastName and firstName from the text fields, and the copy
            // below depends on that.
            if (chkValidation()) {
            	
            	// Indeterminate dialog. It is not dismissed on the sync path; it stays until
            	// onDestroy, which runs after finish.
            	mProgressDialog = new Optional<ProgressDialog>(ProgressDialog.show(this, "", getResources()
    					.getString(R.string.Loading), true));
            	
            	Setting setting = IMEngine.getInstance().setting;
            	IMFunctions function = IMEngine.getInstance().functions;
            	
            	setting.getProfile().setLastName(lastName);
            	setting.getProfile().setFirstName(firstName);
            	setting.getProfile().setMan(gender);
            	setting.getProfile().setWeight(weight);
            	setting.getProfile().setHeight(height);
            	setting.getProfile().setAge(age);
            	
        		// default heart rate zone
        		if (setting.getHrMax() == 0) { // check to see if hrmax has not be set
					setting.setHrMax(220-age); // calculates and sets hrmax according to age
					JSONObject hrAlarmLimit=function.getHRAlarmForHRMax(setting.getHrMax(), setting.getHrZone());
					try {
						setting.setHrAlarmMin(hrAlarmLimit.getInt("hrAlarmMin"));
						setting.setHrAlarmMax(hrAlarmLimit.getInt("hrAlarmMax"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				// A null email means no registration extras were passed, so the existing profile
				// is synced instead of created.
				if (strEmail == null) {
					SyncManager.getInstance().launchSync(this);
					finish();
					
				} else {
					// forming a new user
					
					//------------------------------------------------
					// Profile form
					Profile p = IMEngine.getInstance().setting.getProfile();
					// Both timestamps come from separate getGMTNow calls at the moment of
					// creation.
					p.setCreatedTime(Utils.getGMTNow());
					p.setUpdatedTime(Utils.getGMTNow());
					p.setDefault(true);
					p.setEmail(strEmail);
					// The password is put into the profile only as the result of
					// Crypto.hashPassword, never as the typed text.
					p.setMD5Password(Crypto.hashPassword(strPassword));
					
					// default attributes
					p.setProfileID(0);
					p.setDeviceId(0);
					p.setAge(age);
					p.setVersion(1);
					p.setTokenKey("");
					p.setSetting(setting.getJSON());
					
					// request
					Request r = RequestFactory.newCreateProfileRequest(p, this);
					ConnectionManager.Factory.getInstance().handleRequest(r);
				}
			}
        }
		//-------------------------------------------------------------------------------
		// Start my first workout button
		else if(v.equals(btnWorkout)){
            // finish only marks the activity to close, so the startActivity call that follows
            // still runs.
            finish();
            Intent intent = new Intent(getApplicationContext(), WorkoutActivity.class);
            startActivity(intent);
		}
		else if(v.equals(mLayoutMetric))
		{
             // The unit flag must be stored before the redraw, because getHeights and getWeights
             // read isMetric from the profile to build their labels.
             changeMetric(true);
             reDrawHeightWeight();
		
		}
		else if(v.equals(mLayoutImperial))
		{
			changeMetric(false);
			reDrawHeightWeight();
		}
		
		//----------------------------------------------------------------------------
		else if(v.equals(btnHome)){
			finish();
			
			// considering you also had to log in to get in here
			if (strEmail != null) {
				Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
				startActivity(intent);
			}
		} 
		
		// end onClick()
	}
	
	/**
	 * Label arrays are fixed when an adapter is built, so a unit change rebuilds both wheels with
	 * new adapters and listeners, swaps them into their containers and reselects the stored
	 * values. The age wheel is left alone because its labels have no unit.
	 */
	private void reDrawHeightWeight() {
		
		
		layoutHeight.removeView(heightWheel);
		
		 heightWheel = new WheelView(getApplicationContext());
		heightWheel.setViewAdapter(new ArrayAdapter(getApplicationContext(), getHeights()));
			
		 heightWheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				height = newValue+100;
			   IMEngine.getInstance().setting.getProfile().setHeight(height);
			}
			});
		
		/* remove old wheelview and replace with new */
		   layoutHeight.addView( heightWheel);
		   
		   // Re-reads the stored height so the field matches the value the new wheel selects,
		   // using the same offset of 100.
		   height=IMEngine.getInstance().setting.getProfile().getHeight();
		
		   heightWheel.setCurrentItem((int)(IMEngine.getInstance().setting.getProfile().getHeight() - 100));
		   
		   
		   
		   layoutWeight.removeView(weightWheel);
			
		   weightWheel = new WheelView(getApplicationContext());
		   weightWheel.setViewAdapter(new ArrayAdapter(getApplicationContext(), getWeights()));
		   weightWheel.addChangingListener(new OnWheelChangedListener() {
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					weight = newValue+30;
					IMEngine.getInstance().setting.getProfile().setWeight(weight);
				}
			});
		   
		   /* remove old wheelview and replace with new */
		      layoutWeight.addView( weightWheel);
		      // Same restore for weight, with offset 30.
		      weight=IMEngine.getInstance().setting.getProfile().getWeight();
		      weightWheel.setCurrentItem((int)(IMEngine.getInstance().setting.getProfile().getWeight() - 30));
		
	}

	// change the metric
	private void changeMetric(boolean isMetric)
	{
		// The chosen unit gets white text and the "on" background; the other gets #b2ca39 text and
		// the "off" background.
		if(isMetric)
		{
			mTextMetric.setTextColor(Color.WHITE);
			mTextImperial.setTextColor(Color.parseColor("#b2ca39"));
			mLayoutImperial.setBackgroundResource(R.drawable.profile_button_female_off);
			mLayoutMetric.setBackgroundResource(R.drawable.profile_button_male_on);		
		}
		else
		{
			mTextMetric.setTextColor(Color.parseColor("#b2ca39"));
			mTextImperial.setTextColor(Color.WHITE);
			mLayoutImperial.setBackgroundResource(R.drawable.profile_button_female_on);
			mLayoutMetric.setBackgroundResource(R.drawable.profile_button_male_off);	
		}
		// getWeights and getHeights read this flag the next time labels are built.
		IMEngine.getInstance().setting.getProfile().setMetric(isMetric);
	}
	
	// check validation
	private boolean chkValidation()
	{
		// Only the empty string fails, so names of spaces pass. Last name is checked first, and at
		// most one alert is shown per press.
		boolean isValid = false;
		
		lastName = textLastName.getText().toString();
		firstName = textFirstName.getText().toString();
		

		if(lastName.equals(""))
		{
			L.alert(this, getResources().getString(R.string.registrationErrorMessage5));		
		}
		else if(firstName.equals(""))
		{
			L.alert(this, getResources().getString(R.string.registrationErrorMessage6));	
		}
		else
		{
			isValid = true;
		}
		
		return isValid;
	}
	
	// change the gender
	private void changeGender(boolean isMale)
	{
		gender= isMale;
		
		if(isMale)
		{
			buttonMale.setBackgroundResource(R.drawable.h6_profile_male);
		}
		else
		{
			buttonMale.setBackgroundResource(R.drawable.h6_profile_female);		
		}
		// Stores the gender in the profile at once, so toggling takes effect without pressing
		// register.
		IMEngine.getInstance().setting.getProfile().setMan(isMale);
	}
	
	// weight labels
	private String[] getWeights() {
		// 121 slots cover 30 to 150 inclusive, with index = value − 30. Imperial labels divide by
		// 0.454, so 70 shows "154.2 lb". String.format uses the default locale's decimal
		// separator.
		String[] weights = new String[121];
		
		for(int i = 30; i <= 150; i++) {
			if (IMEngine.getInstance().setting.getProfile().isMetric()) {
				weights[i-30] = String.valueOf(i)+" kg";
			} else {
				weights[i-30] = String.format("%1.1f", i/0.454f)+" lb";
			}
		}
		
		return weights;
	}
	
	
	
	// height
	private String[] getHeights() {
	// 141 slots cover 100 to 240 cm. Imperial splits centimetres into whole feet plus inches: 170
	// / 30.48 = 5.577, which gives 5 feet and 0.577 × 12 = 6.9 inches, shown as 5' 6.9".
	String[] heights = new String[141];
	double feetValue=0;
	int intFeetValue=0;
	double inchValue=0;
for(int i = 100; i <= 240; i++) {
	if (IMEngine.getInstance().setting.getProfile().isMetric()) {
		heights[i-100] = String.valueOf(i)+" cm";
	} else {
		feetValue=((double)i)/30.48f;
		intFeetValue=(int)Math.floor(feetValue);
		inchValue=(feetValue-intFeetValue)*12;
		heights[i-100] = String.format("%1d' %.1f\"", intFeetValue, inchValue);
	}
}

		return heights;
	}
	
	private String[] getAges() {
		// 91 slots cover ages 10 to 100, matching the offset of 10 used by the age wheel.
		String[] ages = new String[91];
		
		for(int i = 10; i <= 100; i++) {
			ages[i-10] = String.valueOf(i);
		}
		
		return ages;
	}

	//------------------------------------------
	// onServerResponse
	public void onServerResponse(Boolean validResponse) {
		
		Toast.makeText(this, R.string.createProfileSuccessMessage, Toast.LENGTH_SHORT).show();
		finish();
		
		IMEngine.getInstance().setting.setCloudService(true);
		
		startActivity(new Intent(this, HomeActivity.class));
	}

	//------------------------------------------
	// onServerError
	public void onServerError(Throwable error) {
		SyncManager.getInstance().toastError(error, this);

		finish();
		startActivity(new Intent(this, LoginOrRegisterActivity.class));
	}
	
	//------------------------------------------
	// onDestroy
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The dialog was shown with this activity as its context, so it is dismissed before the
		// activity goes away.
		if (mProgressDialog.notEmpty()) mProgressDialog.get().dismiss();
		
		// update profile into database from setting
		IMEngine.getInstance().setting.updateProfile(this);
	}
}
