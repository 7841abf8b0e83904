/*
 * Icon for WorkoutActivity with activity type 1, one of the five icons InternalIcon.remove never
 * removes.
 */
package com.garrerio.bluetooth.le.home.icon;

import android.content.ComponentName;
import android.content.Context;

import com.garrerio.bluetooth.le.R;
import com.garrerio.bluetooth.le.engine.IMEngine;

class RunningIcon extends InternalIcon {
	public RunningIcon(Context context) {
		super( context, context.getResources().getString( R.string.activity1 ), R.drawable.running_icon,
				new ComponentName( context.getPackageName(),  
						context.getPackageName() + ".WorkoutActivity"));
	}
	

	@Override
	void onPreStart() {
		// Same type and drawable as ActivityIcon; only the name string differs.
		IMEngine.getInstance().setting.setActivityType(1);
	}
}
