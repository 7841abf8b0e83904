/*
 * Singleton that builds Icon objects; each new...Icon method takes a Context and returns a fresh
 * instance on every call, with nothing cached. Callers outside the package work through the Icon
 * interface, since classes such as BikeIcon are package-private. Each icon keeps the Context it
 * was given and uses it later for dialogs, alerts and refresh callbacks, so the caller's Context
 * decides which screen gets RefreshIcons.
 */
package com.garrerio.bluetooth.le.home.icon;

import android.content.Context;

public class IconFactory {
	/**
	 * Created lazily on the first getInstance call; later calls return the same object.
	 */
	private static IconFactory sInstance = null;
	/**
	 * Private so that getInstance is the only way to obtain a factory.
	 */
	private IconFactory() { }
	
	public static IconFactory getInstance() {
		if ( sInstance == null ) {
			sInstance = new IconFactory();
		}
		return sInstance;
	}
	
    public Icon newSettingIcon( Context context ) {
        return (new SettingIcon( context )); 
    }
    
    public Icon newHistoryIcon( Context context ) {
        return (new HistoryIcon( context )); 
    }

    public Icon	newActivityIcon( Context context ) {
    	return (new ActivityIcon( context ));
    }
	
    /**
     * Same WorkoutActivity type 1 as newActivityIcon but with a different label; both are
     * protected from removal.
     */
    public Icon	newRunningIcon( Context context ) {
    	return (new RunningIcon( context ));
    }
    
    public Icon	newBikeIcon( Context context ) {
    	return (new BikeIcon( context ));
    }
    
    public Icon	newYojaIcon( Context context ) {
    	return (new YoJaIcon( context ));
    }
    
    public Icon	newBoxingIcon( Context context ) {
    	return (new BoxingIcon( context ));
    }
    
    public Icon	newCardioTrainingIcon( Context context ) {
    	return (new CardioTrainingIcon( context ));
    }
    
    public Icon	newDancingIcon( Context context ) {
    	return (new DancingIcon( context ));
    }
    
    public Icon	newEllipticalBikeIcon( Context context ) {
    	return (new EllipticalBikeIcon( context ));
    }
    
    public Icon	newIndoorBikeIcon( Context context ) {
    	return (new IndoorBikeIcon( context ));
    }
    
    public Icon	newMachineWorkoutIcon( Context context ) {
    	return (new MachineWorkoutIcon( context ));
    }
    
    public Icon	newPushUpIcon( Context context ) {
    	return (new PushUpIcon( context ));
    }
        
    public Icon	newRowingIcon( Context context ) {
    	return (new RowingIcon( context ));
    }
    
    public Icon	newTreadmillsIcon( Context context ) {
    	return (new TreadmillsIcon( context ));
    }
    
    /**
     * This icon targets WorkoutActivity but sets no activity type before launch.
     */
    public Icon	newStatisticsIcon( Context context ) {    	
    	return (new StatisticsIcon( context ));
    }
        
    public Icon	newWalkingIcon( Context context ) {
    	return (new WalkingIcon( context ));
    }
    
    public Icon	newSwimmingIcon( Context context ) {
    	return (new SwimmingIcon( context ));
    }
    
    /**
     * Builds HikingIcon (type 15).
     */
    public Icon	newHikingIcon( Context context ) {
    	return (new HikingIcon( context ));
    }
    
    public Icon	newOtherIcon( Context context ) {
    	return (new OtherIcon( context ));
    }    
    
    public Icon	newWatchIcon( Context context ) {
    	// The method name and class name differ: this returns a WatchZIcon.
    	return (new WatchZIcon( context ));
    }

    public Icon	newZenIcon( Context context ) {
    	return (new ZenIcon( context ));
    }
   
    public Icon newFitcrewIcon( Context context ) {
    	// The constructor scans installed launcher activities, so each call queries the
    	// PackageManager again.
    	return (new FitcrewIcon( context ));
    }
    
}
