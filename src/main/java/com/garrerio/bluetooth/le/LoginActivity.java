/*
 * Lets a user sign in with an email and password checked by the cloud server, or through Facebook,
 * whose profile data is copied into the shared profile and created on the cloud. On the email path
 * a button click runs chkValidation, which fills mStrUserName and mStrPwd; a check-login request
 * then goes out with this activity as its listener, and onServerResponse or onServerError reads
 * those same fields and routes to the home screen or to the login-or-register screen. The Facebook
 * path authorizes, fetches the current user, then fills the profile on the UI thread and sends a
 * create-profile request with its own listener. On success both paths turn the engine setting's
 * cloud service on and launch a sync. onDestroy closes any login dialog and passes the profile to
 * updateProfile.
 */
package com.garrerio.bluetooth.le;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Response;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.model.GraphUser;
import com.garrerio.bluetooth.le.cloud.SyncManager;
import com.garrerio.bluetooth.le.cloud.net.ConnectionManager;
import com.garrerio.bluetooth.le.cloud.net.ServerResponseListener;
import com.garrerio.bluetooth.le.cloud.request.Request;
import com.garrerio.bluetooth.le.cloud.request.RequestFactory;
import com.garrerio.bluetooth.le.common.Utils;
import com.garrerio.bluetooth.le.engine.IMEngine;
import com.garrerio.bluetooth.le.entity.Setting;
import com.garrerio.bluetooth.le.orm.entity.Profile;
import com.garrerio.bluetooth.le.share.FacebookConnect;
import com.garrerio.bluetooth.le.util.Optional;

import net.louislam.android.L;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for the check-login request, so the server's answer arrives in
 * onServerResponse as an Optional that is empty when the credentials are not accepted.
 */
public class LoginActivity extends Activity implements ServerResponseListener<Optional<Profile>> {
    private EditText mUserNameView;
    private EditText mPwdView;
    /**
     * Hold the trimmed email and the raw password from the last validation; onServerResponse later
     * stores mStrUserName as the profile email, and the Facebook path overwrites both with the
     * Facebook email and id.
     */
    private String mStrUserName;
    private String mStrPwd;
    /**
     * Spinner for the Facebook path, created only once authorization completes; the create-profile
     * callbacks rely on it having been set by then.
     */
    private ProgressDialog mBusyingBar;
    private Facebook mFacebook;

    /**
     * Stays empty until an email login starts; onDestroy dismisses the dialog it holds so it does
     * not outlive the screen.
     */
    Optional<ProgressDialog> mProgressDialog = new Optional<>();
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, so this call has to stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);

		mUserNameView = (EditText)findViewById(R.id.etEmailaddress);
		mUserNameView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Quicksand-Bold.otf"));
		mPwdView = (EditText)findViewById(R.id.etPassword);
		mPwdView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Quicksand-Bold.otf"));

		TextView title = (TextView)findViewById(R.id.layoutLoginTitle);
		title.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Quicksand-Bold.otf"));
		title.setTextSize(25.0f);
		title.setTextColor(getResources().getColorStateList(android.R.color.white));

		TextView simplyTitle = (TextView)findViewById(R.id.simplyvisit);
		simplyTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Quicksand-Bold.otf"));
		simplyTitle.setTextSize(20.0f);
		simplyTitle.setTextColor(getResources().getColorStateList(android.R.color.white));

		Button forgotPasswordButton = (Button)findViewById(R.id.forgotPassword);
		forgotPasswordButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Quicksand-Bold.otf"));

		Button btnLogin = (Button)findViewById(R.id.buttonLogin);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is sent unless every input check passes; chkValidation has already shown
				// an alert for the first check that failed.
				if (chkValidation()) {

                    // Indeterminate dialog that stays up until onDestroy, which follows the
                    // finish() call made in either server callback.
                    mProgressDialog = new Optional<>(ProgressDialog.show(LoginActivity.this, "",
                            getResources().getString(R.string.Loading), true));

                    // The result of this request comes back to this activity's onServerResponse or
                    // onServerError.
                    Request r = RequestFactory.newCheckLoginRequest(mStrUserName, mStrPwd, LoginActivity.this);
                    ConnectionManager.Factory.getInstance().handleRequest(r);
				}
			}
		});

		// Same view as forgotPasswordButton above, looked up again to attach the reset-password
		// navigation.
		Button forgotPasswordLink = (Button)findViewById(R.id.forgotPassword);
		forgotPasswordLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, ResetPasswordActivity.class);
				startActivity(intent);
			}
		});

		TextView tvSimplyvisit = (TextView)findViewById(R.id.simplyvisit);
		tvSimplyvisit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Skips sign-in and opens the home screen; finish() drops this screen from the
				// back stack.
				Intent intent = new Intent(LoginActivity.this, com.garrerio.bluetooth.le.home.HomeActivity.class);
				startActivity(intent);
				finish();
			}
		});

		// The Facebook session is built from the app id resource; onActivityResult must forward
		// results to it, or authorize never completes.
		mFacebook = new Facebook(getString(R.string.facebook_app_id));

		ImageButton fb = (ImageButton) findViewById(R.id.facebook);
		fb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Requests the PERMISSIONS scopes; the listener gets exactly one outcome:
				// completion, an SDK error, a dialog error or cancel.
				mFacebook.authorize(LoginActivity.this, PERMISSIONS, new Facebook.DialogListener(){

					@Override
					public void onComplete(Bundle values) {

						Log.i("Facebook", "Bundle:" + values);
						// Only whether a token exists is logged, not the token value.
						Log.i("Facebook", "fbtoken received:" + (mFacebook.getAccessToken() != null));
						Log.i("Facebook", "mFacebook.getSession:" + mFacebook.getSession());
						// A new spinner is created each time authorization completes.
						mBusyingBar = new ProgressDialog(LoginActivity.this);
						mBusyingBar.setMessage(getString(R.string.loginFacebookLoading));
						mBusyingBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						mBusyingBar.show();

						// Fetches the signed-in user asynchronously; the callback parses the raw
						// response body as JSON.
						com.facebook.Request.executeMeRequestAsync(mFacebook.getSession(), new com.facebook.Request.GraphUserCallback() {
							@Override
							public void onCompleted(GraphUser user, Response response) {
								Log.i("Facebook", "GraphUser:" + user);
								Log.i("Facebook", "Response:" + response);

								// The user and session are kept in static fields of
								// FacebookConnect for use elsewhere.
								FacebookConnect.user = user;
								FacebookConnect.curSession = mFacebook.getSession();

								try {
									// If the body is not valid JSON, the exception is only printed
									// and no create-profile request is sent.
									final JSONObject json = new JSONObject(response.getRawResponse());
									Log.i("Facebook", "Response Json:" + json);

									// Work that changes the shared profile, and later touches the
									// spinner and toasts, is posted to the UI thread.
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											try {

												// The Facebook email and user id take the place of
												// the typed credentials.
												mStrUserName = json.getString("email");
												mStrPwd = json.getString("id");
												// Fill the profile from the Facebook data and create it on the cloud
												Profile p = IMEngine.getInstance().setting.getProfile();
												// A missing key makes getString throw JSONException,
												// which stops the fill before the request is built;
												// fields set before that point stay changed on the
												// shared profile.
												p.setLastName(json.getString("last_name"));
												p.setFirstName(json.getString("first_name"));
												// Any gender value other than exactly "male" marks
												// the profile as not male.
												p.setMan(json.getString("gender").equals("male"));

												// A new profile defaults to metric units and default
												// status, with profile id 0, device id 0, version 1
												// and an empty token key.
												p.setMetric(true);
												p.setCreatedTime(Utils.getGMTNow());
												p.setUpdatedTime(Utils.getGMTNow());
												p.setDefault(true);
												p.setProfileID(0);

												p.setDeviceId(0);
												p.setVersion(1);

												p.setTokenKey("");

												p.setEmail(json.getString("email"));

												// Additional Information from FaceBook.
												p.setFacebookMeID(json.getString("id"));
												p.setFacebookMeFirstName(json.getString("first_name"));
												p.setFacebookMeLastName(json.getString("last_name"));
												p.setFacebookMeName(json.getString("name"));
												// The boolean is stored as the text "true" or
												// "false".
												p.setFacebookMeVerified( json.getBoolean("verified")? "true": "false");
												p.setFacebookMeGender(json.getString("gender"));
												p.setFacebookMeTimeZone(json.getString("timezone"));
												p.setFacebookMeLastUpdated(json.getString("updated_time"));
												p.setLocale(json.getString("locale"));

												// The current settings are serialized to JSON and
												// carried inside the profile.
												p.setSetting(IMEngine.getInstance().setting.getJSON());
                                                // Uses a separate listener, so a Facebook login
                                                // never reaches the activity's own onServerResponse.
                                                Request r = RequestFactory.newCreateProfileRequest(p, new ServerResponseListener<Boolean>() {
                                                    @Override
                                                    public void onServerResponse(Boolean validResponse) {
                                                        // Dismissing only when isShowing leaves an already
                                                        // closed spinner alone.
                                                        if (mBusyingBar.isShowing()) {
                                                            mBusyingBar.dismiss();
                                                        }
                                                        // On a false result the spinner closes and the user
                                                        // stays on this screen with no message.
                                                        if (validResponse) {
                                                            // The profile exists on the cloud, so cloud services are enabled.
                                                            IMEngine.getInstance().setting.setCloudService(true);
                                                            Toast.makeText(LoginActivity.this, R.string.loginFacebookSuccessMessage, Toast.LENGTH_LONG).show();
                                                            // Sync starts before the home screen opens and this
                                                            // screen finishes.
                                                            SyncManager.getInstance().launchSync(LoginActivity.this);
                                                            Intent intent = new Intent(LoginActivity.this, com.garrerio.bluetooth.le.home.HomeActivity.class);
                                                            startActivity(intent);
                                                            finish();
                                                        }
                                                    }

                                                    @Override
                                                    public void onServerError(Throwable error) {
                                                        if (mBusyingBar.isShowing()) {
                                                            mBusyingBar.dismiss();
                                                        }
                                                        Log.i("createProfile", "onServerError():" + error);
                                                        // The error is shown as a toast and the user stays
                                                        // here, unlike the email path's onServerError, which
                                                        // leaves the screen.
                                                        SyncManager.getInstance().toastError(error, LoginActivity.this);
                                                    }
                                                });

												ConnectionManager.Factory.getInstance().handleRequest(r);
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}

									});

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}});
					}

					@Override
					public void onFacebookError(FacebookError e) {
						Log.i("Facebook", "onFacebookError:" + e.getMessage());
						final String msg = e.getMessage();
						// Posting to the main looper shows the alert on the UI thread, whatever
						// thread reports the error.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								L.alert(LoginActivity.this, msg);
							}
						});
					}

					@Override
					public void onError(DialogError e) {
						Log.i("Facebook", "onError:" + e.getMessage());
						final String msg = e.getMessage();
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								L.alert(LoginActivity.this, msg);
							}
						});
					}

					@Override
					public void onCancel() {
						// Cancelling only logs, and the screen stays as it was.
						Log.i("Facebook", "onCancel");
					}
				});
			}
		});

	}
    /**
     * Scopes requested from Facebook when authorize is called.
     */
    static private final String[] PERMISSIONS = new String[] { "publish_stream", "read_stream", "offline_access", "email", "publish_actions" };

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the Facebook login activity's result to the SDK so the authorize listener receives
		// its callback.
		mFacebook.authorizeCallback(requestCode, resultCode, data);
	}

   /**
    * Reads both fields into mStrUserName (trimmed) and mStrPwd (untrimmed), then alerts on the
    * first rule that fails: an empty field, then a missing '@', then a password shorter than 6
    * characters. For example "a@b" with "12345" passes the first two rules, fails the length rule
    * and returns false.
    */
   private boolean chkValidation(){
		boolean isValid = false;
		mStrUserName = mUserNameView.getEditableText().toString();
		mStrUserName = mStrUserName.trim();

		mStrPwd = mPwdView.getEditableText().toString();

		if (mStrUserName.equals("") || mStrPwd.equals("")) {
			L.alert(this, getResources().getString(R.string.loginErrorTitle));
		} else {
			// Only the presence of '@' is checked, not the full address format.
			if (!mStrUserName.contains("@")) {
				L.alert(this, getResources().getString(R.string.loginErrorMessage2));
			} else {
				if (mStrPwd.length() < 6) {
					L.alert(this, getResources().getString(R.string.loginErrorMessage3));
				} else isValid = true;
			}
		}

		return isValid;
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only an email-login dialog is held here; the Facebook spinner is in mBusyingBar.
        if (mProgressDialog.notEmpty()) mProgressDialog.get().dismiss();
        // Runs on every destroy, whether or not a login happened.
        IMEngine.getInstance().setting.updateProfile(this);
    }

	/* ....................................................................................
	 * ServerResponseListener
	 */

	@Override
	public void onServerResponse(Optional<Profile> validResponse) {
        // An empty Optional means the server rejected the email and password.
        Setting setting = IMEngine.getInstance().setting;
		if (validResponse.notEmpty()){
            setting.setCloudService(true);
            // Takes the token key and profile id from the server, the email from the typed field,
            // and names, sex, units, weight, height and age from the returned profile.
            setting.getProfile().setTokenKey(validResponse.get().getTokenKey());
            setting.getProfile().setProfileID(validResponse.get().getProfileID() );
    		setting.getProfile().setEmail(mStrUserName);
    		setting.getProfile().setLastName(validResponse.get().getLastName());
    		setting.getProfile().setFirstName(validResponse.get().getFirstName());
    		setting.getProfile().setMan(validResponse.get().isMan());
    		setting.getProfile().setMetric(validResponse.get().isMetric());
    		setting.getProfile().setWeight(validResponse.get().getWeight());
    		setting.getProfile().setHeight(validResponse.get().getHeight());
    		setting.getProfile().setAge(validResponse.get().getAge());

            Toast.makeText(this, R.string.checkLoginSuccessMessage, Toast.LENGTH_LONG).show();
            SyncManager.getInstance().launchSync(this);
        } else {
            setting.setCloudService(false);
            Toast.makeText(this, R.string.error_incorrect_email_password, Toast.LENGTH_LONG).show();
        }
        // isCloudService was set just above, so success opens the home screen and failure opens
        // the login-or-register screen; in both cases this screen finishes.
        if (setting.isCloudService()){
            Intent intent = new Intent(LoginActivity.this, com.garrerio.bluetooth.le.home.HomeActivity.class);
            startActivity(intent);
        } else {
            startActivity(new Intent(LoginActivity.this, LoginOrRegisterActivity.class));
        }
        finish();
	}

	@Override
	public void onServerError(Throwable error) {
        // A transport or server failure sends the user back to the login-or-register screen
        // instead of letting them retry here.
        SyncManager.getInstance().toastError(error, this);
        startActivity(new Intent(this, LoginOrRegisterActivity.class));
        finish();
	}

	/* ....................................................................................
	 * End ServerResponseListener
	 */

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back press, not auto-repeat, opens the login-or-register screen and
        // finishes this one; the event is still passed on to the superclass afterwards.
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                if(event.getRepeatCount() == 0){
                    startActivity(new Intent(this, LoginOrRegisterActivity.class));
                    finish();
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

}
