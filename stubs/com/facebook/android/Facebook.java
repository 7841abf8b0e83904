// A plain stand-in of the Facebook SDK 3.x (a sign-in service): authorize() signs in at once with a
// stand-in token and opens a session, with no dialog and no network.
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.Session;

public class Facebook {

	private Session session;
	private String accessToken;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public Facebook(String appId) {
	}

	/** Opens a session and calls onComplete on the main thread. */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		session = new Session();
		accessToken = "stand-in-token";
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(values));
	}

	/** The stand-in starts no sign-in activity, so it has no result to take. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public String getAccessToken() {
		return accessToken;
	}

	public Session getSession() {
		return session;
	}
}
