/*
 * Icon that opens WorkoutActivity with activity type 3; the user must first add it through the
 * dialog in InternalIcon.start before it launches.
 */
package com.garrerio.bluetooth.le.home.icon;

import android.content.ComponentName;
import android.content.Context;

import com.garrerio.bluetooth.le.R;
import com.garrerio.bluetooth.le.engine.IMEngine;

class BoxingIcon extends InternalIcon {

	public BoxingIcon(Context context) {
		super( context, context.getResources().getString(R.string.activity3), R.drawable.boxing_icon,
				new ComponentName( context.getPackageName(),  
						context.getPackageName() + ".WorkoutActivity"));
	}
	@Override
	void onPreStart() {
		// Only reached once the icon's selection flag is true.
		IMEngine.getInstance().setting.setActivityType(3);
	}
}
