package com.garrerio.bluetooth.le.cloud.net;

import android.os.Handler;
import android.os.Looper;

import com.garrerio.bluetooth.le.cloud.request.Request;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends each Request's parameters as JSON in an HTTP POST to the server's service, on a worker
 * thread named "cloud request", and hands the JSON reply to the Request.
 */
class ConnectionManagerImpl implements ConnectionManager
{
	/** The cloud server's address: the system property garrerio.cloud.url, else the local server. */
	static String serverUrl()
	{
		String url = System.getProperty("garrerio.cloud.url", "http://localhost:8090/");
		return url.endsWith("/") ? url : url + "/";
	}

	@Override
	public void handleRequest(final Request r)
	{
		new Thread(new Runnable(){
			@Override
			public void run()
			{
				final JSONObject response;
				try
				{
					response = post(r.getService(), r.getParams());
				} catch (final Throwable e)
				{
					deliver(r, new Runnable(){
						@Override
						public void run() { r.onError(e); }
					});
					return;
				}
				deliver(r, new Runnable(){
					@Override
					public void run() { r.handleResponse(response); }
				});
			}
		}, "cloud request").start();
	}

	void deliver(Request r, Runnable callback)
	{
		if (r.backgroundThread())
			callback.run();
		else
			new Handler(Looper.getMainLooper()).post(callback);
	}

	JSONObject post(String service, JSONObject params) throws Exception
	{
		HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl() + service).openConnection();
		try
		{
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(params.toString().getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK)
				throw new InternalError("HTTP " + code + " from " + service);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				body.write(buf, 0, n);
			in.close();
			try
			{
				return new JSONObject(body.toString("UTF-8"));
			} catch (JSONException e)
			{
				throw new InternalError("Not JSON from " + service);
			}
		} finally
		{
			conn.disconnect();
		}
	}
}
