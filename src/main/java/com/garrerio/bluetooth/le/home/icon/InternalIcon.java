/*
 * Base class for icons that open an activity inside this app, gated by a boolean stored in
 * IMEngine's select preferences under the icon's display name. start either asks the user to add
 * an unselected icon or, for a selected one, calls the subclass's onPreStart and then launches
 * mComponentName. remove asks to clear the flag, except for five fixed icons. After either dialog
 * changes the flag, a MarketActivity or CollectionActivity context is told to RefreshIcons.
 */
package com.garrerio.bluetooth.le.home.icon;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.garrerio.bluetooth.le.GarreRioApplication;
import com.garrerio.bluetooth.le.R;
import com.garrerio.bluetooth.le.engine.IMEngine;
import com.garrerio.bluetooth.le.home.CollectionActivity;
import com.garrerio.bluetooth.le.home.MarketActivity;

abstract class InternalIcon implements Icon {
	/**
	 * Used for AlertDialog.Builder, which needs an Activity context to show its window, and for
	 * the RefreshIcons casts.
	 */
	Context mContext;
	String mName;
	int mImage;
	ComponentName	mComponentName;
	
	InternalIcon( Context context,String name,int iconId,ComponentName componentname ) {
		this.mContext = context;
		this.mName = name;
		this.mImage = iconId;
		this.mComponentName = componentname;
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
	
	@Override
	public void start() {
		// The localized display name is the preference key, so a new locale or a renamed string
		// reads as unselected.
		boolean isHasSelected = IMEngine.getInstance().mSelectSharedPreference.getBoolean( getName(), false );
		if ( isHasSelected == false )
		{
			// The button labelled from addicon_no only dismisses; the addicon_yes one, set as the
			// negative button, stores the flag.
			new AlertDialog.Builder( mContext )
			.setMessage(mContext.getResources().getString(R.string.addicon_message))
			.setPositiveButton( mContext.getResources().getString(R.string.addicon_no),
					new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.setNegativeButton( mContext.getResources().getString(R.string.addicon_yes),
					new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// commit writes synchronously, before RefreshIcons is called.
					IMEngine.getInstance().mSelectSharedPreference.edit().putBoolean( getName(), true).commit();
					// These are two separate ifs; a context of neither type gets no refresh.
					if ( mContext instanceof MarketActivity )
					{
						MarketActivity activity = (MarketActivity) mContext;
						activity.RefreshIcons();
					}

					if ( mContext instanceof CollectionActivity )
					{
						CollectionActivity activity = (CollectionActivity) mContext;
						activity.RefreshIcons();
					}
				
				}
			})
			.show();
		}
		else	{
			// Sets state such as the activity type before the intent is built.
			onPreStart();
			Intent intent = new Intent();
			// NEW_TASK is required because the application context, not an Activity, starts it.
			intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			intent.setComponent( mComponentName );
			GarreRioApplication.getApplication().startActivity( intent );
		}
	}
	
	@Override
	public void remove() {
		// These five are never removable; remove returns without showing a dialog.
		if ( this instanceof RunningIcon 
				|| this instanceof BikeIcon
				|| this instanceof SettingIcon
				|| this instanceof HistoryIcon
				|| this instanceof ActivityIcon )
		{
			return ;
		}
		
		boolean isHasSelected = IMEngine.getInstance().mSelectSharedPreference.getBoolean( getName(), false );
		// An icon that is not selected has nothing to remove, so no dialog appears.
		if ( isHasSelected == true )
		{
			new AlertDialog.Builder( mContext )
			.setMessage(mContext.getResources().getString(R.string.removeicon_message))
			.setPositiveButton( mContext.getResources().getString(R.string.addicon_no),
					new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.setNegativeButton( mContext.getResources().getString(R.string.addicon_yes),
					new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Clearing the flag makes the next start show the add dialog again.
					IMEngine.getInstance().mSelectSharedPreference.edit().putBoolean( getName(), false).commit();
					if ( mContext instanceof MarketActivity )
					{
						MarketActivity activity = (MarketActivity) mContext;
						activity.RefreshIcons();
					}

					if ( mContext instanceof CollectionActivity )
					{
						CollectionActivity activity = (CollectionActivity) mContext;
						activity.RefreshIcons();
					}
				}
			})
			.show();
		}
	}
	
	/**
	 * Hook for subclasses; it runs right before launch and only for selected icons.
	 */
	abstract void onPreStart();
}
