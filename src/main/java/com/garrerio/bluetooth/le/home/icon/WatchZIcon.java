/*
 * Icon that opens this app's WatchZActivity and is built by newWatchIcon; it is removable and must
 * be added first, like other InternalIcons.
 */
package com.garrerio.bluetooth.le.home.icon;

import android.content.ComponentName;
import android.content.Context;

import com.garrerio.bluetooth.le.R;

class WatchZIcon extends InternalIcon {
	public WatchZIcon(Context context) {
		super( context, context.getResources().getString(R.string.watchIconName), R.drawable.watch_icon,
				new ComponentName( context.getPackageName(),  
						context.getPackageName() + ".WatchZActivity"));
	}

	/**
	 * Nothing to prepare before launch.
	 */
	@Override
	void onPreStart() {
		
	}


}
