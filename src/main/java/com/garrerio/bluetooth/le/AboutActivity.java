package com.garrerio.bluetooth.le;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * The Copyrights page of the settings; its back button returns to them.
 */
public class AboutActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		findViewById(R.id.backbtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
