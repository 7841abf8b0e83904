/*
 * Icon for an external app identified by a fixed package name. The constructor scans launcher
 * activities once, so the installed state reflects the moment of construction; if no match is
 * found, start opens the store URL instead.
 */
package com.garrerio.bluetooth.le.home.icon;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.garrerio.bluetooth.le.R;

import java.util.List;

class FitcrewIcon extends ExternalIcon {
	private static final String PackageName  = "com.garrerio.fitcrew";
	private static final String GooglePlayUrl= "https://play.google.com/store/apps/details?id=com.garrerio.fitcrew";
	
	
	public FitcrewIcon(Context context) {
		super(context, context.getResources().getString(R.string.app_fitcrew), 
				R.drawable.fitcrew_icon, GooglePlayUrl);
		
		PackageManager pm = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Lists every activity that handles MAIN with CATEGORY_LAUNCHER; flag 0 adds no extra
        // filtering.
        List<ResolveInfo> externalapps = pm.queryIntentActivities(mainIntent, 0);
        for ( int i=0;i<externalapps.size();i++ )
        {
        	// The first matching entry wins, and its activity name becomes the launch target.
        	if ( externalapps.get(i).activityInfo.applicationInfo.packageName.equals( getPackageName() ))
        	{
        		setComponentName( new ComponentName( getPackageName(), externalapps.get(i).activityInfo.name));
        		setInstalled( true );
        		break;
        	}
        }
	}

	@Override
	String getPackageName() {		
		return PackageName;
	}
}
