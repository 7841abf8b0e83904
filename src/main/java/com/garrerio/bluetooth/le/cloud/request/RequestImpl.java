/*
 * Shared base for the requests: it holds the typed callback, routes errors to it, and builds the
 * credential block of profile ID, token and checksum that subclasses send.
 */
package com.garrerio.bluetooth.le.cloud.request;

import com.garrerio.bluetooth.le.cloud.net.BackgroundServerResponseListener;
import com.garrerio.bluetooth.le.cloud.net.Crypto;
import com.garrerio.bluetooth.le.cloud.net.ServerResponseListener;
import com.garrerio.bluetooth.le.orm.entity.Profile;

import org.json.JSONException;
import org.json.JSONObject;

abstract class RequestImpl<T> implements Request {
	static final String CHECKSUM_KEY = "checkSumKey";
	static final String TOKEN_KEY = "tokenKey";
	static final String PROFILE_ID_KEY = "profileID";
	static final String RESPONSE_KEY = "status";
	final ServerResponseListener<T> mCallback;
	
	RequestImpl(ServerResponseListener<T> callback) { mCallback = callback; }
	
	@Override public void onError(Throwable e) { mCallback.onServerError(e); }
	/**
	 * True only when the callback is a BackgroundServerResponseListener.
	 */
	@Override public boolean backgroundThread() { return mCallback instanceof BackgroundServerResponseListener; }
	
	JSONObject JSONCredentials(Profile profile) throws JSONException {
		JSONObject params = new JSONObject();
		params.put(PROFILE_ID_KEY, profile.getProfileID());
		params.put(TOKEN_KEY, profile.getTokenKey());
		// getService() dispatches to the subclass, so the checksum is bound to its service name;
		// for a profile ID of 42 in GetTrainingIdsRequest it covers "getTrainingIds" and "42".
		params.put(CHECKSUM_KEY, Crypto.garreRioCheckSum(getService(), ""+ profile.getProfileID()));
		return params;
	}
}
