package com.garrerio.bluetooth.le.cloud;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garrerio.bluetooth.le.engine.IMEngine;
import com.garrerio.bluetooth.le.orm.DatabaseHelper;

import java.lang.reflect.Field;

import org.robolectric.shadows.ShadowLooper;

import server.CloudServer;

/** For tests: a fresh app process pointed at the cloud replacement, and a wait for its requests. */
public class Cloud {
	/** Drops the engine and database helper, as a new process would, and answers the shared server. */
	public static CloudServer restart() throws Exception {
		Field engine = IMEngine.class.getDeclaredField("sharedObject");
		engine.setAccessible(true);
		engine.set(null, null);
		Field helper = DatabaseHelper.class.getDeclaredField("sInstance");
		helper.setAccessible(true);
		if (helper.get(null) != null) ((DatabaseHelper) helper.get(null)).close();
		helper.set(null, null);
		return CloudServer.shared();
	}

	/** Runs the main looper until no cloud request runs and no callback waits (10 s at most). */
	public static void settle() throws InterruptedException {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 10000;
		do {
			main.idle();
			Thread.sleep(5);
		} while ((running() || !main.isIdle()) && System.currentTimeMillis() < end);
	}

	private static boolean running() {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals("cloud request"))
				return true;
		return false;
	}
}
