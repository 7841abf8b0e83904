/*
 * Asks the deleteTraining service to remove one Training for the credentials' user. The callback
 * gets true on an OK status, and otherwise a UserReadableServerException built from that status,
 * or the JSONException.
 */
package com.garrerio.bluetooth.le.cloud.request;

import com.garrerio.bluetooth.le.cloud.net.ServerResponseListener;
import com.garrerio.bluetooth.le.cloud.net.UserReadableServerException;
import com.garrerio.bluetooth.le.orm.entity.Profile;
import com.garrerio.bluetooth.le.orm.entity.Training;

import org.json.JSONException;
import org.json.JSONObject;

class DeleteTrainingRequest extends RequestImpl<Boolean>
{
	Profile mProfile;
	Training mTraining;
		
	DeleteTrainingRequest(Profile profile, Training toBeDeleted, ServerResponseListener<Boolean> callback)
	{
		super(callback);
		mProfile = profile;
		mTraining = toBeDeleted;
	}

	@Override
	public String getService()
	{
		return "deleteTraining";
	}
	
	@Override
	public JSONObject getParams() throws Exception
	{
		JSONObject json = JSONCredentials(mProfile);
		// Sends getTrainingID, the ID that CreateTrainingsRequest copies from the server's reply,
		// and not the local key getTrainingPK.
		json.put("trainingId",mTraining.getTrainingID());
		return json;
	}

	@Override
	public void handleResponse(JSONObject response)
	{
		try
		{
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
