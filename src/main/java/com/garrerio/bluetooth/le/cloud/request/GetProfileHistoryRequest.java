package com.garrerio.bluetooth.le.cloud.request;

import android.content.Context;

import com.garrerio.bluetooth.le.cloud.net.ServerResponseListener;
import com.garrerio.bluetooth.le.cloud.net.UserReadableServerException;
import com.garrerio.bluetooth.le.orm.entity.Profile;
import com.garrerio.bluetooth.le.orm.entity.Training;
import com.garrerio.bluetooth.le.util.Optional;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for all Trainings of the credentials' user with ID in mTrainingIds, and passes them as argument to the callback.
 * 
 */
class GetProfileHistoryRequest extends RequestImpl<List<Training>>
{
	List<Integer> mTrainingIds = new ArrayList<Integer>();
	Profile mProfile;
	final Context mContext;
	
	/**
	 * Creates the Request with given Training Ids.
	 * 
	 * @param profile Credentials.
	 * @param trainingIds is a List of the Training Ids to download from server.
	 * @param callback handles errors or success.
	 * @param ctx Context used to access database and localize error messages.
	 */
	GetProfileHistoryRequest(Profile profile, List<Integer> trainingIds, ServerResponseListener<List<Training>> callback, Context ctx)
	{
		super(callback);
		mTrainingIds = trainingIds;
		mProfile = profile;
		mContext = ctx;
	}
	
	@Override
	public String getService() 
	{
		return "getProfileHistory";
	}

	@Override
	public JSONObject getParams() throws JSONException
	{
		JSONObject json = JSONCredentials(mProfile);
		json.put("trainingIds", new JSONArray(mTrainingIds));
		return json;
	}

	@Override
	public void handleResponse(JSONObject response)
	{
		try
		{
			if(response.getString("status").equals("OK"))
			{
				List<Training> list = new Vector<Training>();
				JSONArray array = response.getJSONArray("trainings");
				for (int i = 0; i < array.length(); i++)
				{
					JSONObject training = array.getJSONObject(i);
					if(training != null)
						list.add(Training.fromJson(training, new Optional<Context>(mContext)));
				}
				mCallback.onServerResponse(list);
			}			
			else
				mCallback.onServerError(new UserReadableServerException(response.getString("status")));
		} catch (JSONException e)
		{
			mCallback.onServerError(e);
		} catch (SQLException e)
		{
			mCallback.onServerError(e);
		}					
	}

}
