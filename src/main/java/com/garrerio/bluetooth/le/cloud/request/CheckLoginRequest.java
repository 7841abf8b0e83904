package com.garrerio.bluetooth.le.cloud.request;

import com.garrerio.bluetooth.le.cloud.net.Crypto;
import com.garrerio.bluetooth.le.cloud.net.ServerResponseListener;
import com.garrerio.bluetooth.le.cloud.net.UserReadableServerException;
import com.garrerio.bluetooth.le.orm.entity.Profile;
import com.garrerio.bluetooth.le.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server to return user's Profile from email/password combination.
 * If the password is correct, retrieves an Optional filled with the Profile.
 * If incorrect, an empty Optional is returned through onServerResponse.
 *
 */
class CheckLoginRequest extends RequestImpl<Optional<Profile>>
{
	String mEmail;
	String mMd5Password;
	/**
	 * Creates the Request object to send to the server.
	 * 
	 * @param email
	 * @param plainPassword as String.
	 * @param callback that handles the response and/or thrown exceptions.
	 */
	public CheckLoginRequest(String email,String plainPassword, ServerResponseListener<Optional<Profile>> callback)
	{
		super(callback);
		mEmail = email;
		mMd5Password = Crypto.hashPassword(plainPassword);
	}

	@Override
	public String getService()
	{
		return "checkLogin";
	}

	@Override
	public JSONObject getParams() throws JSONException
	{
		JSONObject params = new JSONObject();
		params.put("loginEmail", mEmail);
		params.put("loginPassword", mMd5Password);
		params.put("checkSumKey", Crypto.garreRioCheckSum(getService(), mEmail));
		
		return params;
	}

	@Override
	public void handleResponse(JSONObject response)
	{
		try
		{
			if(response.getString("status").equals("OK"))
			{
				mCallback.onServerResponse(new Optional<Profile>(Profile.fromJson(response)));
			}			
			else if(response.getString("status").equals("ERROR_INCORRECT_EMAIL_PASSWORD"))
				mCallback.onServerResponse(new Optional<Profile>());
			else
				mCallback.onServerError(new UserReadableServerException(response.getString("status")));
		} catch (JSONException e)
		{
			mCallback.onServerError(e);
		}			
	}
}
