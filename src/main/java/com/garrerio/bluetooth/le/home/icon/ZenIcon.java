/*
 * Builds an external icon for another package and passes a store link to its parent. It then
 * searches the device's launcher activities for that package. On a match it points the icon at
 * that activity and marks it installed; otherwise both stay as the parent set them.
 */
package com.garrerio.bluetooth.le.home.icon;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.garrerio.bluetooth.le.R;

import java.util.List;

class ZenIcon extends ExternalIcon {

	private static final String PackageName = "com.imazecorp.zen";
	private static final String GooglePlayUrl = "https://play.google.com/store/apps/details?id=com.imazecorp.zen";
	
	public ZenIcon(Context context) {
		super(context, context.getResources().getString(R.string.app_zen), R.drawable.zen_icon, GooglePlayUrl);
		
		PackageManager packageManager = context.getPackageManager();
	    Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
	    mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	    //List of available activities
	    List<ResolveInfo> list = packageManager.queryIntentActivities(mainIntent, 0);
	    for(int i=0;i<list.size();i++){
	    	// getPackageName returns a static constant, so calling it inside the constructor is
	    	// sound.
	    	if(list.get(i).activityInfo.applicationInfo.packageName.equals(getPackageName())){
	    		setComponentName(new ComponentName(getPackageName(),list.get(i).activityInfo.name));
	    		setInstalled(true);
	    		// Only the first matching launcher activity is used.
	    		break;
	    	}
	    }
	}

	@Override
	String getPackageName() {
		return PackageName;
	}
}
