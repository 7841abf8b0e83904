/*
 * Asks the forgetPassword service to act on an e-mail address; the callback gets true on an OK
 * status and an error otherwise.
 */
package com.garrerio.bluetooth.le.cloud.request;

import com.garrerio.bluetooth.le.cloud.net.Crypto;
import com.garrerio.bluetooth.le.cloud.net.ServerResponseListener;
import com.garrerio.bluetooth.le.cloud.net.UserReadableServerException;

import org.json.JSONException;
import org.json.JSONObject;

class ForgetPasswordRequest extends RequestImpl<Boolean>
{
	String mEmail;
		
	ForgetPasswordRequest(String email, ServerResponseListener<Boolean> callback)
	{
		super(callback);
		mEmail = email;
	}

	@Override
	public String getService() 
	{
		return "forgetPassword";
	}
	
	@Override
	public JSONObject getParams() throws Exception
	{
		// Only the e-mail and its checksum are sent, without JSONCredentials, and the e-mail goes
		// under "mail" where CheckLoginRequest and GetProfileRequest use "loginEmail".
		JSONObject json = new JSONObject();
		json.put("mail", mEmail);
		json.put("checkSumKey", Crypto.garreRioCheckSum(getService(), mEmail));
		return json;
	}

	@Override
	public void handleResponse(JSONObject response)
	{
		try
		{
			// A reply without a status field throws here and reaches onServerError as a
			// JSONException.
			if(response.getString("status").equals("OK"))
				mCallback.onServerResponse(true);
			else
				mCallback.onServerError(new UserReadableServerException(response.getString("status")));
		} catch (JSONException e)
		{
			mCallback.onServerError(e);
		}					
	}
}
