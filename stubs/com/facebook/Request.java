// A plain stand-in of the Facebook SDK 3.x (a sign-in service): the me request answers a fixed stand-in
// user, and status and photo posts are kept here instead of being sent. Callbacks run on the main thread;
// a request on a closed session answers an error.
package com.facebook;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.facebook.android.FacebookError;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class Request {

	static final String ME = "{\"id\":\"100000000000001\",\"name\":\"Stand-in User\",\"first_name\":\"Stand-in\","
			+ "\"last_name\":\"User\",\"email\":\"standin@example.com\",\"gender\":\"male\",\"verified\":true,"
			+ "\"timezone\":0,\"updated_time\":\"2014-01-01T00:00:00+0000\",\"locale\":\"en_US\"}";

	private static final List<Object> posts = new ArrayList<Object>();

	private final Session session;
	private final Object content;
	private final Callback callback;

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private Request(Session session, Object content, Callback callback) {
		this.session = session;
		this.content = content;
		this.callback = callback;
	}

	public static Request newStatusUpdateRequest(Session session, String message, Callback callback) {
		return new Request(session, message, callback);
	}

	public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
		return new Request(session, image, callback);
	}

	public static void executeMeRequestAsync(Session session, GraphUserCallback callback) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (session.isOpened())
				callback.onCompleted(new GraphUser(ME), new Response(ME, null));
			else
				callback.onCompleted(null, new Response(null, new FacebookError("session closed")));
		});
	}

	/** Keeps the post (the status text or the photo's bitmap) and answers its id. */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(() -> {
			Response response;
			if (session.isOpened()) {
				posts.add(content);
				response = new Response("{\"id\":\"" + posts.size() + "\"}", null);
			} else
				response = new Response(null, new FacebookError("session closed"));
			if (callback != null)
				callback.onCompleted(response);
		});
	}

	/** What was posted, in order: status texts as String, photos as Bitmap. */
	public static List<Object> getPosts() {
		return posts;
	}
}
