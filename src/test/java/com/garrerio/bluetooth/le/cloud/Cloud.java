package com.garrerio.bluetooth.le.cloud;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garrerio.bluetooth.le.CoreTest;

import org.robolectric.shadows.ShadowLooper;

import server.CloudServer;

/** For tests: a fresh app process pointed at the cloud replacement, and a wait for its requests. */
public class Cloud {
	/** Drops the engine and database helper, as a new process would, and answers the shared server. */
	public static CloudServer restart() throws Exception {
		CoreTest.restart();
		return CloudServer.shared();
	}

	/** Runs the main looper until no cloud request runs and no callback waits (60 s at most). */
	public static void settle() throws InterruptedException {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 60000;
		do {
			main.idle();
			Thread.sleep(5);
			if (System.currentTimeMillis() > end)
				throw new AssertionError("cloud requests still running");
		} while (running() || !main.isIdle());
	}

	/**
	 * The one request worker runs each queued request and ends only when idle (after posting its last
	 * callback); the thread groups' lists change under a lock, so one enumeration always sees it.
	 */
	private static boolean running() {
		ThreadGroup root = Thread.currentThread().getThreadGroup();
		while (root.getParent() != null)
			root = root.getParent();
		Thread[] threads = new Thread[root.activeCount() + 16];
		for (int i = root.enumerate(threads, true) - 1; i >= 0; i--)
			if (threads[i].getName().equals("cloud request"))
				return true;
		return false;
	}
}
