/*
 * Sends a new password for a profile, hashed once at construction, together with the credential
 * block. On an "OK" status it rebuilds a Profile from the reply for the callback; other statuses
 * and malformed replies go to onServerError.
 */
package com.garrerio.bluetooth.le.cloud.request;

import com.garrerio.bluetooth.le.cloud.net.Crypto;
import com.garrerio.bluetooth.le.cloud.net.ServerResponseListener;
import com.garrerio.bluetooth.le.cloud.net.UserReadableServerException;
import com.garrerio.bluetooth.le.orm.entity.Profile;

import org.json.JSONException;
import org.json.JSONObject;

class SetNewPasswordRequest extends RequestImpl<Profile> {
	Profile mProfile;
	String mPassword;
	
	SetNewPasswordRequest(Profile profile, String plainNewPassword, ServerResponseListener<Profile> callback) {
		super(callback);
		// Only the hash is kept in the object, so this class never stores or sends the plain
		// password.
		mPassword = Crypto.hashPassword(plainNewPassword);
		mProfile = profile;
	}
	
	@Override 
	public String getService() { return "setNewPasswordRequest"; }
	
	@Override
	public JSONObject getParams() throws Exception {
		JSONObject params = JSONCredentials(mProfile);
		params.put("password", mPassword);
		return params;
	}
	
	@Override
	public void handleResponse(JSONObject response) {
		try {
			if (response.getString(RESPONSE_KEY).equals("OK")) {
				mCallback.onServerResponse(Profile.fromJson(response));
			} else {
				mCallback.onServerError(new UserReadableServerException(response.getString(RESPONSE_KEY)));
			}
		} catch (JSONException e) {
			mCallback.onServerError(e);
		}
	}
}
