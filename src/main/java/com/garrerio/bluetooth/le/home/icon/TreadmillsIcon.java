/*
 * Icon for WorkoutActivity with activity type 11, using InternalIcon's add-then-launch and
 * deselect flow.
 */
package com.garrerio.bluetooth.le.home.icon;

import android.content.ComponentName;
import android.content.Context;

import com.garrerio.bluetooth.le.R;
import com.garrerio.bluetooth.le.engine.IMEngine;

class TreadmillsIcon  extends InternalIcon {
	public TreadmillsIcon(Context context) {
		super( context, context.getResources().getString(R.string.activity11), R.drawable.treadmills_icon,
				new ComponentName( context.getPackageName(),  
						context.getPackageName() + ".WorkoutActivity"));
	}	
	@Override
	void onPreStart() {
		// Only reached when the selection flag is true.
		IMEngine.getInstance().setting.setActivityType(11);
	}
}
