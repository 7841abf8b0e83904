/*
 * Icon for WorkoutActivity with activity type 16; it launches only after the user adds it, and it
 * can be deselected again.
 */
package com.garrerio.bluetooth.le.home.icon;

import android.content.ComponentName;
import android.content.Context;

import com.garrerio.bluetooth.le.R;
import com.garrerio.bluetooth.le.engine.IMEngine;

class SwimmingIcon extends InternalIcon {
	public SwimmingIcon(Context context) {
		super( context, context.getResources().getString(R.string.activity16), R.drawable.swimming_icon,
				new ComponentName( context.getPackageName(),  
						context.getPackageName() + ".WorkoutActivity"));
	}
	@Override
	void onPreStart() {
		// Written to IMEngine's setting just before startActivity.
		IMEngine.getInstance().setting.setActivityType(16);
	}
}
