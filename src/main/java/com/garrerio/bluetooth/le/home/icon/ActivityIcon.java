/*
 * Icon that opens WorkoutActivity in this app's package; InternalIcon.start calls onPreStart
 * first, and InternalIcon.remove never removes this icon.
 */
package com.garrerio.bluetooth.le.home.icon;

import android.content.ComponentName;
import android.content.Context;

import com.garrerio.bluetooth.le.R;
import com.garrerio.bluetooth.le.engine.IMEngine;

class ActivityIcon extends InternalIcon {

	public ActivityIcon(Context context) {
		super( context, context.getResources().getString(R.string.activity), R.drawable.running_icon,
				new ComponentName( context.getPackageName(),  
						context.getPackageName() + ".WorkoutActivity"));
	}
	@Override
	void onPreStart() {
		// Same activity type and drawable as RunningIcon, under a different name string.
		IMEngine.getInstance().setting.setActivityType(1);
	}

}
