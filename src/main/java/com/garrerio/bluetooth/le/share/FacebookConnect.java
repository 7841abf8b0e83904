/*
 * Posts a status message or a photo to Facebook through the static session held in curSession,
 * logging the user and session on each call. Both requests run asynchronously with executeAsync,
 * so results arrive only in callbacks; when curSession is null a text post is silently skipped
 * while a photo post shows a toast instead.
 */
package com.garrerio.bluetooth.le.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.garrerio.bluetooth.le.R;

public class FacebookConnect {

	private static final String PERMISSION = "publish_actions";
    public static GraphUser user;
    /**
     * Read by both post methods; each copies it into a local once, so a single call works with one
     * session even if the field is reassigned meanwhile.
     */
    public static Session curSession = null;
	
    public static void postStatusUpdate(final Context con,final String msg) {
        final Session session = curSession;
        Log.v("FacebookLoginActivity", "postStatusUpdate user " + user);
        Log.v("FacebookLoginActivity", "postStatusUpdate session " + session);
        if (session != null) {
        	Log.v("FacebookLoginActivity", "newStatusUpdateRequest ");
        	// The callback only logs the response, so the caller learns nothing of success or
        	// failure.
        	Request request = Request.newStatusUpdateRequest(session, msg, new Request.Callback() {
                @Override
                public void onCompleted(Response response) {
                	Log.v("FacebookLoginActivity", "newStatusUpdateRequest Response:" + response);
                    	}
            });
            request.executeAsync();
           
        }
        
    }

    public static void postPictureUpdate(final Context con, final Bitmap bm,Request.Callback callback) {
        final Session session = curSession;
        Log.v("FacebookLoginActivity", "postStatusUpdate user " + user);
        Log.v("FacebookLoginActivity", "postStatusUpdate session " + session);
        
        if (session != null) {
        	Log.v("FacebookLoginActivity", "postPictureUpdate ");
            Request request = Request.newUploadPhotoRequest(
            	session, bm, callback);
            request.executeAsync();
        }else{
        	Toast.makeText(con, R.string.facebook_sharephoto_setting, Toast.LENGTH_LONG).show();
        }
    }
	
}
