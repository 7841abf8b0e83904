/*
 * checkEmailValidation gates onClick, which on a valid address stores it on the shared profile and
 * then starts a cloud sync through the SyncManager singleton. Within this class only the back
 * button calls updateProfile, so that is the one path here that writes the profile to storage.
 */
package com.garrerio.bluetooth.le;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.garrerio.bluetooth.le.cloud.SyncManager;
import com.garrerio.bluetooth.le.engine.IMEngine;
import com.garrerio.bluetooth.le.entity.Setting;

/**
 * Edits the email stored in the profile. With the cloud on, a new email goes to the cloud at once;
 * the phone's database is written when the back button is pressed.
 */
public class EmailEditorActivity extends Activity implements OnClickListener {
	EditText mEditor = null;
	Button mBtn =null;
	Setting mSetting = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_email);
		mSetting =IMEngine.getInstance().setting;
		
		mEditor = (EditText)findViewById(R.id.emaileditor);
		mEditor.setText(
				mSetting.getProfile().getEmail());
		
		mBtn = (Button)findViewById(R.id.buttonEdit);
		mBtn.setOnClickListener(this);
		
		ImageButton backbutton = (ImageButton)findViewById(R.id.backbtn);
		backbutton.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				mSetting.updateProfile(EmailEditorActivity.this);
				EmailEditorActivity.this.finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The address is set on the profile before launchSync is called, and the success toast
		// appears right after the call without waiting on any result from it.
		if (v.getId() == R.id.buttonEdit) {
			boolean valid = checkEmailValidation(mEditor.getText().toString()); 
			if (valid) {
				mSetting.getProfile().setEmail(mEditor.getText().toString());
				connectCloudToSendEmail();
				Toast.makeText(this, "Verification email has been sent!", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "Invalid email address!", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Only requires a non-empty string containing '@': "a@" passes, while "abc" and "" fail.
	 */
	boolean checkEmailValidation(String name) {
		if(name.isEmpty()) {
			return false;
		}else if(!name.contains("@")) {
			return false;
		}else {
			return true;
		}
	}

	private void connectCloudToSendEmail() {
		SyncManager.getInstance().launchSync(this);
	}
}
