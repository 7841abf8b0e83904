/*
 * Icon that opens this app's SettingActivity with no setup before launch; InternalIcon.remove
 * never removes it.
 */
package com.garrerio.bluetooth.le.home.icon;

import android.content.ComponentName;
import android.content.Context;

import com.garrerio.bluetooth.le.R;

class SettingIcon extends InternalIcon {
	public SettingIcon(Context context) {
		super( context, context.getResources().getString(R.string.menuSetting), R.drawable.setting_icon,
				new ComponentName( context.getPackageName(),  
						context.getPackageName() + ".SettingActivity"));
	}
	

	/**
	 * Empty, so launching settings leaves the activity type unchanged.
	 */
	@Override
	void onPreStart() {
	}
}
