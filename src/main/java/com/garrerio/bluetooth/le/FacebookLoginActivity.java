/*
 * Signs the user in for sharing. A tap on the login button starts the SDK's authorize flow asking
 * for publish_actions. The flow's result comes back through onActivityResult, and on completion a
 * "me" request fetches the signed-in user. That callback stores the user and the session in
 * FacebookConnect's static fields, then closes the screen. Errors are shown as alerts, and a
 * cancel leaves the screen open.
 */
package com.garrerio.bluetooth.le;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.model.GraphUser;
import com.garrerio.bluetooth.le.share.FacebookConnect;

import net.louislam.android.L;

/**
 * Facebook sign-in for sharing: its login button opens a Facebook session and hands it, with the
 * signed-in user, to FacebookConnect.
 */
public class FacebookLoginActivity extends Activity {
	private static final String[] PERMISSIONS = new String[] { "publish_actions" };
	private Facebook mFacebook;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_facebooklogin);

		// mFacebook is built here in onCreate because both the button and onActivityResult use it;
		// the app id comes from the string resources.
		mFacebook = new Facebook(getString(R.string.facebook_app_id));
		findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFacebook.authorize(FacebookLoginActivity.this, PERMISSIONS, new Facebook.DialogListener() {
					@Override
					public void onComplete(Bundle values) {
						// Fetches the user with the session the authorization just opened. The
						// screen finishes only after this request answers, so FacebookConnect
						// receives the user and the session together.
						Request.executeMeRequestAsync(mFacebook.getSession(), new Request.GraphUserCallback() {
							@Override
							public void onCompleted(GraphUser user, Response response) {
								FacebookConnect.user = user;
								FacebookConnect.curSession = mFacebook.getSession();
								finish();
							}
						});
					}

					@Override
					public void onFacebookError(FacebookError e) {
						alert(e.getMessage());
					}

					@Override
					public void onError(DialogError e) {
						alert(e.getMessage());
					}

					@Override
					public void onCancel() {
					}
				});
			}
		});
	}

	/**
	 * Posts the alert to the UI thread, so it can be called from whichever thread reports the
	 * error.
	 */
	private void alert(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				L.alert(FacebookLoginActivity.this, msg);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The authorize flow's result arrives here, and authorizeCallback hands it on to the
		// listener that was given to authorize.
		mFacebook.authorizeCallback(requestCode, resultCode, data);
	}
}
