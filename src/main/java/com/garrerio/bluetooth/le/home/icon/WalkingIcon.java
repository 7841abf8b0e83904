/*
 * Icon for WorkoutActivity with activity type 14; its selection flag is stored under its localized
 * display name.
 */
package com.garrerio.bluetooth.le.home.icon;

import android.content.ComponentName;
import android.content.Context;

import com.garrerio.bluetooth.le.R;
import com.garrerio.bluetooth.le.engine.IMEngine;

class WalkingIcon extends InternalIcon {
	public WalkingIcon(Context context) {
		super( context, context.getResources().getString(R.string.activity14), R.drawable.walking_icon,
				new ComponentName( context.getPackageName(),  
						context.getPackageName() + ".WorkoutActivity"));
	}
	@Override
	void onPreStart() {
		// Set on the IMEngine singleton, not in the intent.
		IMEngine.getInstance().setting.setActivityType(14);
	}
}
