package com.garrerio.bluetooth.le.cloud.request;

import org.json.JSONObject;

/**
 * A request to get data from the server
 * 
 */
public interface Request {
	/**
	 * Name of the server service; RequestImpl also uses it in the credentials checksum.
	 */
	String getService();
	boolean backgroundThread();
	JSONObject getParams() throws Exception;
	void handleResponse(JSONObject response);
	void onError(Throwable error);
}
