/*
 * Icon for WorkoutActivity with activity type 9; like other removable InternalIcons, it needs the
 * add dialog before its first launch.
 */
package com.garrerio.bluetooth.le.home.icon;

import android.content.ComponentName;
import android.content.Context;

import com.garrerio.bluetooth.le.R;
import com.garrerio.bluetooth.le.engine.IMEngine;

class PushUpIcon extends InternalIcon {
	public PushUpIcon(Context context) {
		super( context, context.getResources().getString(R.string.activity9), R.drawable.pushup_icon,
				new ComponentName( context.getPackageName(),  
						context.getPackageName() + ".WorkoutActivity"));
	}
	@Override
	void onPreStart() {
		// Runs only on the selected branch of InternalIcon.start.
		IMEngine.getInstance().setting.setActivityType(9);
	}
}
