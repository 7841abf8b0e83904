/*
 * Icon for WorkoutActivity with activity type 4; unlike the five fixed icons, InternalIcon.remove
 * lets the user deselect it.
 */
package com.garrerio.bluetooth.le.home.icon;

import android.content.ComponentName;
import android.content.Context;

import com.garrerio.bluetooth.le.R;
import com.garrerio.bluetooth.le.engine.IMEngine;

class CardioTrainingIcon extends InternalIcon {
	public CardioTrainingIcon(Context context) {
		super( context, context.getResources().getString(R.string.activity4), R.drawable.training_icon,
				new ComponentName( context.getPackageName(),  
						context.getPackageName() + ".WorkoutActivity"));
	}  
	@Override
	void onPreStart() {
		// Written to the IMEngine singleton's setting object, not passed in the intent.
		IMEngine.getInstance().setting.setActivityType(4);
	}
}
