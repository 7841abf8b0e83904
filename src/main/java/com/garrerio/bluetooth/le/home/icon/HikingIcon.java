/*
 * Hiking variant of InternalIcon; its label and drawable come from resources, and launch waits
 * until the user has added it through the add dialog.
 */
package com.garrerio.bluetooth.le.home.icon;

import android.content.ComponentName;
import android.content.Context;

import com.garrerio.bluetooth.le.R;
import com.garrerio.bluetooth.le.engine.IMEngine;

/**
 * Opens WorkoutActivity as activity type 15; its factory method is newHikingIcon.
 */
class HikingIcon extends InternalIcon {
	public HikingIcon(Context context) {
		super( context, context.getResources().getString(R.string.activity15), R.drawable.hiking_icon,
				new ComponentName( context.getPackageName(),  
						context.getPackageName() + ".WorkoutActivity"));
	}  
	@Override
	void onPreStart() {
		// Runs on the selected branch of InternalIcon.start, just before startActivity.
		IMEngine.getInstance().setting.setActivityType(15);
	}
}
