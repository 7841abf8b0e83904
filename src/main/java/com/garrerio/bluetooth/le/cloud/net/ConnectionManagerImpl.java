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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Sends each Request's parameters as JSON in an HTTP POST to the server's service, on a worker
 * thread named "cloud request", and hands the JSON reply to the Request. The requests go one at a
 * time, in the order they are handed in: the next is sent once the one before it is answered and,
 * for a background request, its callback has run. The worker ends when it has been idle a moment.
 */
class ConnectionManagerImpl implements ConnectionManager
{
	private final ExecutorService mWorker = new ThreadPoolExecutor(0, 1, 100, TimeUnit.MILLISECONDS,
			new LinkedBlockingQueue<Runnable>(), new ThreadFactory(){
				@Override
				public Thread newThread(Runnable r) { return new Thread(r, "cloud request"); }
			});

	/** The cloud server's address: the system property garrerio.cloud.url, else the local server. */
	static String serverUrl()
	{
		String url = System.getProperty("garrerio.cloud.url", "http://localhost:8090/");
		return url.endsWith("/") ? url : url + "/";
	}

	@Override
	public void handleRequest(final Request r)
	{
		mWorker.execute(new Runnable(){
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
		});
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
