// A plain stand-in of the Flurry analytics service: it sends nothing and keeps the open session's API key.
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {

	private static String sessionApiKey;

	public static void onStartSession(Context context, String apiKey) {
		sessionApiKey = apiKey;
	}

	public static void onEndSession(Context context) {
		sessionApiKey = null;
	}

	/** The API key of the open session, null when none is open. */
	public static String getSessionApiKey() {
		return sessionApiKey;
	}
}
