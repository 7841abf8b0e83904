/*
 * Icon for WorkoutActivity with activity type 17; selection and removal follow InternalIcon's
 * dialogs.
 */
package com.garrerio.bluetooth.le.home.icon;

import android.content.ComponentName;
import android.content.Context;

import com.garrerio.bluetooth.le.R;
import com.garrerio.bluetooth.le.engine.IMEngine;

class OtherIcon extends InternalIcon {
	public OtherIcon(Context context) {
		super( context, context.getResources().getString(R.string.activity17), R.drawable.other_icon,
				new ComponentName( context.getPackageName(),  
						context.getPackageName() + ".WorkoutActivity"));
	}
	@Override
	void onPreStart() {
		// Type 17 is written to IMEngine's setting, not passed in the launch intent.
		IMEngine.getInstance().setting.setActivityType(17);
	}
}
