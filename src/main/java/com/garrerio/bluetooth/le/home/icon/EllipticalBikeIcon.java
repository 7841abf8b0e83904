/*
 * Icon for WorkoutActivity with activity type 6; its selection flag lives in IMEngine's select
 * preferences under its localized name.
 */
package com.garrerio.bluetooth.le.home.icon;

import android.content.ComponentName;
import android.content.Context;

import com.garrerio.bluetooth.le.R;
import com.garrerio.bluetooth.le.engine.IMEngine;

class EllipticalBikeIcon extends InternalIcon {
	public EllipticalBikeIcon(Context context) {
		super( context, context.getResources().getString(R.string.activity6), R.drawable.ellipticalbike_icon,
				new ComponentName( context.getPackageName(),  
						context.getPackageName() + ".WorkoutActivity"));
	}  
	@Override
	void onPreStart() {
		// Called only on the selected branch of InternalIcon.start, just before launch.
		IMEngine.getInstance().setting.setActivityType(6);
	}
}
