/*
 * Icon labelled with the statistics string that launches WorkoutActivity without setting an
 * activity type, after the usual add dialog.
 */
package com.garrerio.bluetooth.le.home.icon;

import android.content.ComponentName;
import android.content.Context;

import com.garrerio.bluetooth.le.R;

class StatisticsIcon extends InternalIcon {
	public StatisticsIcon(Context context) {
		super( context, context.getResources().getString(R.string.statistics), R.drawable.statistics,
				new ComponentName( context.getPackageName(),  
						context.getPackageName() + ".WorkoutActivity"));
	}

	/**
	 * Empty, so IMEngine's activity type stays as it was.
	 */
	@Override
	void onPreStart() {
	}

}
