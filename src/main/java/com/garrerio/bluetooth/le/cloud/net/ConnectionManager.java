package com.garrerio.bluetooth.le.cloud.net;

import com.garrerio.bluetooth.le.cloud.request.Request;

/**
 * Handles Requests for the CloudService module. Serialize them and send them to the server to retrieve response.
 *
 */
public interface ConnectionManager
{
	/**
	 * Serialize Request to JSON and send it to the server.
	 * 
	 * @param r the Request to send.
	 */
	public void handleRequest(Request r);
	
	/**
	 * Singleton Factory for ConnectionManager implementation.
	 */
	public static class Factory
	{
		private static ConnectionManager sInstance=null;
		public static ConnectionManager getInstance()
		{
			if(sInstance==null)
				sInstance=new ConnectionManagerImpl();
			return sInstance;
		}
	}
}
