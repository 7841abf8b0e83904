package com.garrerio.bluetooth.le.cloud.request;

import android.content.Context;

import com.garrerio.bluetooth.le.cloud.net.ServerResponseListener;
import com.garrerio.bluetooth.le.cloud.net.UserReadableServerException;
import com.garrerio.bluetooth.le.orm.entity.Profile;
import com.garrerio.bluetooth.le.orm.entity.Training;
import com.garrerio.bluetooth.le.util.Optional;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates Trainings in a list. All Trainings are sent in only one HTTP POST request.
 *
 */
class CreateTrainingsRequest extends RequestImpl<List<Training>>
{
	Profile mProfile;
	List<Training> mTrainings;
	final String TRAININGS_KEY = "trainings";
	Context mContext;
		
	/**
	 * Creates the Request.
	 * 
	 * @param profile is the data of the user to upload.
	 * @param trainings are the Trainings to upload within the HTTP POST request.
	 * @param callback handles errors or success.
	 * @param ctx Context used to access database and localize error messages.
	 */
	public CreateTrainingsRequest(Profile profile, List<Training> trainings,ServerResponseListener<List<Training>> callback, Context ctx)
	{
		super(callback);
		mProfile = profile;
		mContext = ctx;
		mTrainings = trainings;
	}
	
	@Override
	public String getService() 
	{
		return "createTrainings";
	}
	
	@Override
	public JSONObject getParams() throws JSONException, SQLException
	{
		JSONObject json = JSONCredentials(mProfile);
		JSONArray array = new JSONArray();
		for(Training t: mTrainings)
		{
			array.put(t.toJson(new Optional<Context>(mContext)));
		}
		json.put(TRAININGS_KEY, array);
		return json;
	}

	@Override
	public void handleResponse(JSONObject response)
	{
		try
		{
			if(response.getString("status").equals("OK"))
			{
				JSONArray trainings = response.getJSONArray("trainings");
				
				for (int i = 0; i < trainings.length(); i++)
				{
					Training trainingIDandPK = Training.fromJson(trainings.getJSONObject(i),new Optional<Context>());
					for(Training t : mTrainings)
						if(t.getTrainingPK() == trainingIDandPK.getTrainingPK())
							t.setTrainingID(trainingIDandPK.getTrainingID());
				}
				//TODO test if the lists have changed ?
				if(trainings.length()==0)
					mCallback.onServerError(new UserReadableServerException("Trainings couldn't be uploaded"));
				else
					mCallback.onServerResponse(mTrainings);
			}			
			else
				mCallback.onServerError(new UserReadableServerException(response.getString("status")));
		} catch (JSONException e)
		{
			mCallback.onServerError(e);
		}
		catch (SQLException e)
		{
			mCallback.onServerError(e);
		}					
	}
}
