package com.garrerio.bluetooth.le.cloud.net;

/**
 * Server response handler for CloudService module. 
 * Inherit this interface to create a callback object, execute what's inside onServerResponse() when a response is received from the server or onServerError() if an error occurs.
 * Can be passed at Request instanciation.
 * 
 */
public interface ServerResponseListener<T>
{
	/**
	 * Executes the body of this function if the Request has succeeded.
	 * 
	 * @param validResponse the response received from the server.
	 */
	public void onServerResponse(T validResponse);
	
	/**
	 * Executes this function if the Request has failed.
	 * 
	 * @param error the cause of the failure.
	 */
	public void onServerError(Throwable error);
}
