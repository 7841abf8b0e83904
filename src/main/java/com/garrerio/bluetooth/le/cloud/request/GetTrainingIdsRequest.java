/*
 * Asks the server for the identifiers of the profile's stored trainings, sending only the
 * credential block from RequestImpl. An "OK" reply's trainingIds array becomes a list of integers
 * for the callback. Any other status, or a reply missing the expected keys, reaches the callback
 * as an error instead.
 */
package com.garrerio.bluetooth.le.cloud.request;

import com.garrerio.bluetooth.le.cloud.net.ServerResponseListener;
import com.garrerio.bluetooth.le.cloud.net.UserReadableServerException;
import com.garrerio.bluetooth.le.orm.entity.Profile;

import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request a list of identifiers of all trainings stored in the server
 * 
 */
class GetTrainingIdsRequest extends RequestImpl<List<Integer>> {
	Profile mProfile;
	
	GetTrainingIdsRequest(Profile profile, ServerResponseListener<List<Integer>> callback) {
		super(callback);
		mProfile = profile;
	}
	
	@Override 
	public String getService() { return "getTrainingIds"; }
	
	@Override
	public JSONObject getParams() throws JSONException {
		return JSONCredentials(mProfile);
	}
	
	@Override
	public void handleResponse(JSONObject response) {
		try {
			if (response.getString(RESPONSE_KEY).equals("OK")) {
				List<Integer> allIds = new Vector<Integer>();
				JSONArray serverIds = response.getJSONArray("trainingIds");
				for(int i = 0; i < serverIds.length(); i++) {
					// Integer.decode also reads hex and leading-zero octal, so "0x1A" gives 26 and
					// "010" gives 8.
					Integer id = Integer.decode(serverIds.getString(i));
					if (id != null) allIds.add(id);
				}
				mCallback.onServerResponse(allIds);
			} else {
				mCallback.onServerError(new UserReadableServerException(response.getString(RESPONSE_KEY)));
			}
		} catch (JSONException e) {
			mCallback.onServerError(e);
		}
	}
}
