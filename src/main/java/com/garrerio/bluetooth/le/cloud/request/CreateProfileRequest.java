/*
 * Sends a Profile to the createProfile service to open a server account. On an OK status it stores
 * the server's profileID and tokenKey into that same Profile before reporting true, so the caller
 * reads the new credentials from the Profile it passed in.
 */
package com.garrerio.bluetooth.le.cloud.request;

import android.util.Log;

import com.garrerio.bluetooth.le.cloud.net.Crypto;
import com.garrerio.bluetooth.le.cloud.net.ServerResponseListener;
import com.garrerio.bluetooth.le.cloud.net.UserReadableServerException;
import com.garrerio.bluetooth.le.orm.entity.Profile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a server account.
 * 
 */
class CreateProfileRequest extends RequestImpl<Boolean>
{
	Profile mProfile;
	
	/**
	 * Creates the Request.
	 * 
	 * @param profile is the data of the user to upload.
	 * @param callback handles errors or success.
	 */
	CreateProfileRequest(Profile profile, ServerResponseListener<Boolean> callback)
	{
		super(callback);
		mProfile = profile;
	}

	@Override
	public String getService() 
	{
		return "createProfile";
	}
	
	@Override
	public JSONObject getParams() throws JSONException
	{
		JSONObject json = mProfile.toJson();
		// The checksum is built from the service name and the profile's e-mail, the same key that
		// CheckLoginRequest and ForgetPasswordRequest use.
		json.put("checkSumKey", Crypto.garreRioCheckSum(getService(), mProfile.getEmail()));
		Log.i("createProfile","getParams()");
		return json;
	}

	@Override
	public void handleResponse(JSONObject response)
	{
		Log.i("createProfile","handleResponse():"+response.optString("status"));
		try
		{
			if(response.getString("status").equals("OK"))
			{
				// If profileID parses but tokenKey is missing, the ID is already set on mProfile
				// when the JSONException reaches onServerError.
				mProfile.setProfileID(response.getInt("profileID"));
				mProfile.setTokenKey(response.getString("tokenKey"));
				mCallback.onServerResponse(true);
			}			
			else
				mCallback.onServerError(new UserReadableServerException(response.getString("status")));
		} catch (JSONException e)
		{
			mCallback.onServerError(e);
		}					
	}

}
