/*
 * Icon for WorkoutActivity with activity type 5, launched through InternalIcon.start once its
 * selection flag, keyed by its display name, is true.
 */
package com.garrerio.bluetooth.le.home.icon;

import android.content.ComponentName;
import android.content.Context;

import com.garrerio.bluetooth.le.R;
import com.garrerio.bluetooth.le.engine.IMEngine;

class DancingIcon extends InternalIcon {
	public DancingIcon(Context context) {
		super( context, context.getResources().getString(R.string.activity5), R.drawable.dancing_icon,
				new ComponentName( context.getPackageName(),  
						context.getPackageName() + ".WorkoutActivity"));
	}  
	@Override
	void onPreStart() {
		// The intent carries no extras, so type 5 is set only through IMEngine.
		IMEngine.getInstance().setting.setActivityType(5);
	}

}
