/*
 * Icon that opens WorkoutActivity with activity type 2; it is one of the five icons
 * InternalIcon.remove never removes.
 */
package com.garrerio.bluetooth.le.home.icon;

import android.content.ComponentName;
import android.content.Context;

import com.garrerio.bluetooth.le.R;
import com.garrerio.bluetooth.le.engine.IMEngine;

class BikeIcon extends InternalIcon {
	public BikeIcon(Context context) {
		super( context, context.getResources().getString(R.string.activity2), R.drawable.biking_icon,
				new ComponentName( context.getPackageName(),  
						context.getPackageName() + ".WorkoutActivity"));
	}
	@Override
	void onPreStart() {
		// InternalIcon.start calls this just before it builds the launch intent.
		IMEngine.getInstance().setting.setActivityType(2);
	}
}
