/*
 * Icon for WorkoutActivity with activity type 7; it follows the add-then-launch flow and the
 * deselect dialog that InternalIcon provides.
 */
package com.garrerio.bluetooth.le.home.icon;

import android.content.ComponentName;
import android.content.Context;

import com.garrerio.bluetooth.le.R;
import com.garrerio.bluetooth.le.engine.IMEngine;

class IndoorBikeIcon extends InternalIcon {
	public IndoorBikeIcon(Context context) {
		super( context, context.getResources().getString(R.string.activity7), R.drawable.indoorbiking_icon,
				new ComponentName( context.getPackageName(),  
						context.getPackageName() + ".WorkoutActivity"));
	}
	@Override
	void onPreStart() {
		// Called only when the icon's selection flag is already true.
		IMEngine.getInstance().setting.setActivityType(7);
	}
}
