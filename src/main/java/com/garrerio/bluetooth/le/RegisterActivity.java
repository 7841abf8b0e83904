/*
 * Collects an email, password and confirmation, validates them, and on success stores the email in
 * the shared profile. It then starts ProfileActivity with EMAIL and PASSWORD extras, and that
 * screen uses them to create the cloud account. The Facebook button opens a registration page from
 * resources in an external viewer. The "simply visit" text skips registration and opens home. The
 * back key returns to LoginOrRegisterActivity, and the Facebook object is used only to receive
 * forwarded activity results.
 */
package com.garrerio.bluetooth.le;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.garrerio.bluetooth.le.engine.IMEngine;
import com.garrerio.bluetooth.le.home.HomeActivity;

import net.louislam.android.L;

public class RegisterActivity extends Activity
{
	//--------------------------------------------
	// attributes
	// layout -> views
	private EditText mEmailView;
	private EditText mPwdView;
	private EditText mVerifyPwdView;
	
	// strings from views
	private String mStrEmail;
	private String mStrPwd;
	private String mStrVerifyPwd;
	
	/**
	 * Built in onCreate from the app id resource and used only in onActivityResult.
	 */
	private Facebook mFacebook;

	// scope and session mgmt
	private static final String[] PERMISSIONS = new String[] { "publish_stream",
			"read_stream", "offline_access", "email", "publish_actions" };
	
	
	@Override
	protected void onCreate(Bundle savedState)
	{
		super.onCreate(savedState);

		// hide the title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		
		// Intiailize the views from XML file
		mEmailView = (EditText) findViewById(R.id.etEmailaddress);
		mPwdView = (EditText) findViewById(R.id.etPassword);
		mVerifyPwdView = (EditText) findViewById(R.id.etConfirmPassword);
		
		// Assigns fonts for the views
	    mEmailView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Quicksand-Bold.otf"));
	    mPwdView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Quicksand-Bold.otf"));
	    mVerifyPwdView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Quicksand-Bold.otf"));
	    
	    TextView register = (TextView) findViewById(R.id.registerTitle);
	    register.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Quicksand-Bold.otf"));
		register.setTextSize(23);
		register.setTextColor(getResources().getColorStateList(android.R.color.white));
		
		TextView simplyTitle = (TextView) findViewById(R.id.simplyvisit);
		simplyTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Quicksand-Bold.otf"));
		simplyTitle.setTextSize(22);
		simplyTitle.setTextColor(getResources().getColorStateList(android.R.color.white));

		
		// register button
		Button btnRegister = (Button) findViewById(R.id.buttonRegister);
		btnRegister.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// check for error in user input
				if (chkValidation()) {
					
					// if no error, set email into settings (go to profile creation view)
        			IMEngine.getInstance().setting.getProfile().setEmail(mStrEmail);
        			
					Intent intent = new Intent(RegisterActivity.this, ProfileActivity.class);
					// The keys must match the getStringExtra calls in ProfileActivity. A non-null
					// EMAIL makes that screen send a create-profile request instead of syncing.
					intent.putExtra("EMAIL", mStrEmail);
					intent.putExtra("PASSWORD", mStrPwd);
        			startActivity(intent);
        			
        			// finish this activity
        			finish();
				}
			}
		});

		// Initialize Facebook Library
		mFacebook = new Facebook(getString(R.string.facebook_app_id));
		ImageButton vFacebook = (ImageButton) findViewById(R.id.facebook);
		vFacebook.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				// Opens the registration URL from string resources in whatever app handles
				// ACTION_VIEW; nothing is returned here.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.facebook_register_url))));
			}
		});
		
		TextView tvSimplyvisit = (TextView) findViewById(R.id.simplyvisit);
		tvSimplyvisit.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				// Skips registration entirely and closes this screen, so back does not return to
				// it.
				Intent intent = new Intent(RegisterActivity.this, HomeActivity.class);
				startActivity(intent);
				
				RegisterActivity.this.finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every result to the Facebook object, whatever the request code.
		mFacebook.authorizeCallback(requestCode, resultCode, data);
	}

	// chkValidation() used in registration button
	private boolean chkValidation()
	{
		boolean isValid = false;
		
		// Checks run in order: any field empty, email without "@", mismatched passwords, then a
		// password shorter than 6. Only the first failure is alerted; e.g. "a@b" with "abc12"
		// typed twice passes the first three and fails on length 5.
		mStrEmail = mEmailView.getEditableText().toString();
		mStrPwd = mPwdView.getEditableText().toString();
		mStrVerifyPwd = mVerifyPwdView.getEditableText().toString();

		if(mStrEmail.equals("")||mStrPwd.equals("")||mStrVerifyPwd.equals("")){
			L.alert(this, getResources().getString(R.string.registrationErrorTitle)
					+"\r\n"+getResources().getString(R.string.registrationErrorMessage2)+"\r\nor "+getResources().getString(R.string.registrationErrorMessage3));
		}
		// not proper validated entered
		else if(!mStrEmail.contains("@"))
		{
			L.alert(this, getResources().getString(R.string.registrationErrorMessage2));
		}
		else if(!mStrPwd.equals(mStrVerifyPwd)){
			L.alert(this, getResources().getString(R.string.registrationErrorMessage4));
		}
		else if(mStrPwd.length()<6){
			L.alert(this, getResources().getString(R.string.registrationErrorMessage3));
		}
		// everything seems okay!
		else{
			isValid = true;
		}

		return isValid;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press, not a repeat, opens the login or register choice and finishes. The
		// event is still passed to super afterwards.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0){
			startActivity(new Intent(this, LoginOrRegisterActivity.class));
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

}
