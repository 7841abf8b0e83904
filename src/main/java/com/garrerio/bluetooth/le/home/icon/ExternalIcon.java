/*
 * Base for icons that point at another installed app: start launches its recorded component when
 * installed, and otherwise opens mUrl with ACTION_VIEW. Subclasses must set the component and the
 * installed flag together, since start uses mComponentName only when isInstalled is true. remove
 * only shows an alert for an installed app and changes no state.
 */
package com.garrerio.bluetooth.le.home.icon;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.garrerio.bluetooth.le.GarreRioApplication;
import com.garrerio.bluetooth.le.R;

import net.louislam.android.L;

public abstract class ExternalIcon implements Icon {
	Context mContext;
	String mName;
	int mImage;
	ComponentName	mComponentName;
	String			mUrl;
	/**
	 * Starts false; only setInstalled, called from subclasses, makes start launch instead of
	 * install.
	 */
	boolean			isInstalled;	
	
	public ExternalIcon( Context context,String name,int iconId,String url ) {
		this.mContext	= context;
		this.mName		= name;
		this.mImage		= iconId;
		this.mUrl		= url;
		this.isInstalled= false;
	}

	@Override
	public String getName() {
		return mName;
	}

	@Override
	public int getImage() {
		return mImage;
	}
	
	protected ComponentName	getComponentName() {
		return mComponentName;		
	}
	
	protected void setComponentName( ComponentName componentName ) {
		this.mComponentName = componentName;		
	}
	
	
	protected String getUrl() {
		return mUrl;
	}
	
	protected void setUrl( String url ) {
		
		this.mUrl = url;
	}
	
	
	public boolean isInstalled() {
		return isInstalled;
	}

	protected void setInstalled( boolean isInstalled ) {
		this.isInstalled = isInstalled;
	}
	
	
	@Override
	public void start() {
		if (isInstalled()) {
			Intent intent = new Intent();
			intent.setComponent( mComponentName );
			mContext.startActivity( intent );
		} 
		else {
			install();
		}
	}
	
	
	/**
	 * A null mUrl makes this a no-op, so start does nothing for an uninstalled icon with no URL.
	 */
	protected void install() {
		if ( null != mUrl )
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Needed because the application context, not an Activity, starts the viewer.
			intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			intent.setData(Uri.parse(mUrl));
			GarreRioApplication.getApplication().startActivity(intent);
		}
	}	
	
	
	@Override
	public void remove() {
		if ( isInstalled()) 
		{
			L.alert(mContext, mContext.getResources().getString(R.string.uninstallicon_message));
		}
	}
	
	/**
	 * Subclasses match installed launcher activities against this value.
	 */
	abstract String getPackageName();
	
}
