/*
 * Icon for WorkoutActivity with activity type 8, added by the user through InternalIcon's dialog
 * before it can launch.
 */
package com.garrerio.bluetooth.le.home.icon;

import android.content.ComponentName;
import android.content.Context;

import com.garrerio.bluetooth.le.R;
import com.garrerio.bluetooth.le.engine.IMEngine;

class MachineWorkoutIcon extends InternalIcon {
	public MachineWorkoutIcon(Context context) {
		super( context, context.getResources().getString(R.string.activity8), R.drawable.machineworkout_icon,
				new ComponentName( context.getPackageName(),  
						context.getPackageName() + ".WorkoutActivity"));
	}
	@Override
	void onPreStart() {
		// The only per-class behaviour besides the label and drawable.
		IMEngine.getInstance().setting.setActivityType(8);
	}
}
