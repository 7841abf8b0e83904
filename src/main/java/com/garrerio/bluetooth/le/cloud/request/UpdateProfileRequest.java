/*
 * Uploads a profile's current fields and reports true on an "OK" status. A failure never yields
 * false but goes to onServerError with the status text or the JSON error.
 */
package com.garrerio.bluetooth.le.cloud.request;

import com.garrerio.bluetooth.le.cloud.net.Crypto;
import com.garrerio.bluetooth.le.cloud.net.ServerResponseListener;
import com.garrerio.bluetooth.le.cloud.net.UserReadableServerException;
import com.garrerio.bluetooth.le.orm.entity.Profile;

import org.json.JSONException;
import org.json.JSONObject;

class UpdateProfileRequest extends RequestImpl<Boolean> {
	Profile mProfile;
	
	UpdateProfileRequest(Profile profile, ServerResponseListener<Boolean> callback) {
		super(callback);
		mProfile = profile;
	}
	
	@Override 
	public String getService() { return "updateProfile"; }
	
	@Override
	public JSONObject getParams() throws Exception {
		// Starts from the profile's own JSON instead of JSONCredentials, adding only the checksum
		// over "updateProfile" and the profile ID.
		JSONObject params = mProfile.toJson();
		params.put(CHECKSUM_KEY, Crypto.garreRioCheckSum(getService(), ""+ mProfile.getProfileID()));
		return params;
	}
	
	@Override
	public void handleResponse(JSONObject response) {
		try {
			if (response.getString(RESPONSE_KEY).equals("OK")) {
				mCallback.onServerResponse(true);
			} else {
				mCallback.onServerError(new UserReadableServerException(response.getString(RESPONSE_KEY)));
			}
		} catch (JSONException e) {
			mCallback.onServerError(e);
		}
	}
}
