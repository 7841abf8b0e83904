/*
 * Refreshes a local Profile from the getProfile service. The reply is parsed with Profile.fromJson
 * and its personal fields are copied onto the passed Profile. The callback only gets true, so
 * callers read the result from that Profile.
 */
package com.garrerio.bluetooth.le.cloud.request;

import com.garrerio.bluetooth.le.cloud.net.ServerResponseListener;
import com.garrerio.bluetooth.le.cloud.net.UserReadableServerException;
import com.garrerio.bluetooth.le.orm.entity.Profile;

import org.json.JSONException;
import org.json.JSONObject;

class GetProfileRequest extends RequestImpl<Boolean>
{
	Profile mProfile;
		
	GetProfileRequest(Profile profile, ServerResponseListener<Boolean> callback)
	{
		super(callback);
		mProfile = profile;
	}

	@Override
	public String getService()
	{
		return "getProfile";
	}
	
	@Override
	public JSONObject getParams() throws JSONException
	{
		JSONObject json = JSONCredentials(mProfile);
		json.put("loginEmail", mProfile.getEmail());
		return json;
	}

	@Override
	public void handleResponse(JSONObject response)
	{
		try
		{
			if(response.getString("status").equals("OK"))
			{
				Profile serverProfile = Profile.fromJson(response);
				// Only the names, the man and metric flags, weight, height and age are copied; the
				// local Profile's ID, token and e-mail stay as they were.
				mProfile.setLastName(serverProfile.getLastName());
				mProfile.setFirstName(serverProfile.getFirstName());
				mProfile.setMan(serverProfile.isMan());
				mProfile.setMetric(serverProfile.isMetric());
				mProfile.setWeight(serverProfile.getWeight());
				mProfile.setHeight(serverProfile.getHeight());
				mProfile.setAge(serverProfile.getAge());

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
