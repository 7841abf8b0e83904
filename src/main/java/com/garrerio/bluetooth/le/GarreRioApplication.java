/*
 * Application subclass that builds one Engine when the process starts and keeps static handles to
 * itself and to the screen size and density. Other code can then read them through the static
 * getters without a Context.
 */
package com.garrerio.bluetooth.le;

import android.app.Application;
import android.content.res.Configuration;

import com.garrerio.bluetooth.le.ble.Engine;

public class GarreRioApplication extends Application {
	private static GarreRioApplication sApp = null;
	private Engine mEngine = null;

	private static boolean sIsScreenLarge = false;
	private static float sScreenDensity;

	@Override
	public void onCreate() {
		// getApplication and the screen getters return null, false and 0 until this method has
		// run.
		createEngine();
		sApp = this;
		
		int screenSize = getResources().getConfiguration().screenLayout &
		        Configuration.SCREENLAYOUT_SIZE_MASK;
		sIsScreenLarge = screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE ||
		        screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE;
		sScreenDensity = getResources().getDisplayMetrics().densityDpi;
	}

	public void createEngine() {
		mEngine = new Engine(this);
	}

	public Engine getEngine() {
		return this.mEngine;
	}

	public static GarreRioApplication getApplication() {
		return sApp;
	}

	public static boolean isScreenLarge() {
		return sIsScreenLarge;
	}

	public static float getScreenDensity() {
		return sScreenDensity;
	}
}
