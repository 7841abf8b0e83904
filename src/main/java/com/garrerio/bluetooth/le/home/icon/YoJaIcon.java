/*
 * Defines an internal icon that opens this app's WorkoutActivity under the activity13 label and
 * sets the engine's activity type before starting.
 */
package com.garrerio.bluetooth.le.home.icon;

import android.content.ComponentName;
import android.content.Context;

import com.garrerio.bluetooth.le.R;
import com.garrerio.bluetooth.le.engine.IMEngine;

class YoJaIcon extends InternalIcon {

	public YoJaIcon(Context context) {
		super(context,
				context.getResources().getString(R.string.activity13),
				R.drawable.yoja_icon,
				new ComponentName(context.getPackageName(), context.getPackageName() + ".WorkoutActivity"));
	}

	@Override
	void onPreStart() {
		// Puts type 13 into the shared engine setting before launch.
		IMEngine.getInstance().setting.setActivityType(13);
	}

}
