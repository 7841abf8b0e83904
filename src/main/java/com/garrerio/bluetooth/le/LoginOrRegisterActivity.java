/*
 * Shows a chooser screen with three touch targets, each of which opens another screen and finishes
 * this one: register, log in, or go straight to the home screen without signing in. LoginActivity
 * returns here by starting a new instance when Back is pressed or a login fails.
 */
package com.garrerio.bluetooth.le;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class LoginOrRegisterActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The title bar must be removed before setContentView, because window features cannot be
		// requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_loginorregister);
		
		// Both titles use the bundled font in white at size 23, and the home link uses size 20.
		TextView register = (TextView)findViewById(R.id.registerTitle);
		register.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Quicksand-Bold.otf"));
		register.setTextSize(23.0f);
		register.setTextColor(getResources().getColorStateList(android.R.color.white));
				
		TextView login = (TextView)findViewById(R.id.loginTitle);
		login.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Quicksand-Bold.otf"));
		login.setTextSize(23.0f);
		login.setTextColor(getResources().getColorStateList(android.R.color.white));
		
		TextView simplytitle = (TextView)findViewById(R.id.simplyvisit);
		simplytitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Quicksand-Bold.otf"));
		simplytitle.setTextSize(20.0f);
		simplytitle.setTextColor(getResources().getColorStateList(android.R.color.white));
		
		Button btnRegister = (Button) findViewById(R.id.register);
		btnRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginOrRegisterActivity.this, RegisterActivity.class));
				// Finishing keeps the chooser out of the back stack, so Back from the next screen
				// does not return to it.
				finish();
			}
		});
		
		Button btnLogin = (Button) findViewById(R.id.login);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginOrRegisterActivity.this, LoginActivity.class));
				finish();
			}
		});
		
		// The simplyvisit view styled above also gets the click handler that skips sign-in.
		TextView tvSimplyvisit = (TextView)findViewById(R.id.simplyvisit);
		tvSimplyvisit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginOrRegisterActivity.this, com.garrerio.bluetooth.le.home.HomeActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}
}
