/*
 * Icon that opens this app's HistoryActivity; onPreStart does nothing, and InternalIcon.remove
 * never removes it.
 */
package com.garrerio.bluetooth.le.home.icon;

import android.content.ComponentName;
import android.content.Context;

import com.garrerio.bluetooth.le.R;

class HistoryIcon  extends InternalIcon {	
	public HistoryIcon(Context context) {
		super( context, context.getResources().getString(R.string.menuHistory), R.drawable.history_icon,
				new ComponentName( context.getPackageName(),  
						context.getPackageName() + ".HistoryActivity"));
	}	
	/**
	 * Empty, so no activity type is set before HistoryActivity starts.
	 */
	@Override
	void onPreStart() {
	}
	
}
