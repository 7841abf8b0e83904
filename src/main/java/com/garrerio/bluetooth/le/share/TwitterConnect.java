/*
 * Posts text and pictures to Twitter with twitter4j, sharing one static Twitter client built on
 * first construction from the consumer key and secret that Constants selects by CURRENT_SHARETYPE.
 * twitterLoginOAuth fetches a request token into the static requestToken and returns the login
 * URL; the posting methods read the access token and secret from the "twitter" preferences and set
 * them on the shared client before posting. Every network call blocks the calling thread, and
 * caught failures come back as false, null or empty strings.
 */
package com.garrerio.bluetooth.le.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.Log;

import com.garrerio.bluetooth.le.common.Constants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.media.ImageUpload;
import twitter4j.media.ImageUploadFactory;
import twitter4j.media.MediaProvider;

public class TwitterConnect {

	Context context;
	private SharedPreferences mTwitterPreferences;

	public static Twitter twitter = null;

	public static RequestToken requestToken;

	public static AccessToken accessToken;

	public TwitterConnect(Context context) {
		this.context = context;

		// The client is static, so it is built once per process and later instances share it,
		// including whatever access token an earlier post set on it.
		if (null == twitter) {
			initTwitter();
		}

		// Mode 0 is private; these preferences hold the accessToken and accessTokenSecret entries
		// read by the posting methods.
		mTwitterPreferences = context.getSharedPreferences("twitter", 0);
	}

	private void initTwitter() {
		ConfigurationBuilder builder = new ConfigurationBuilder();
		builder.setOAuthConsumerKey(com.garrerio.bluetooth.le.common.Constants.CONSUMER_KEY[com.garrerio.bluetooth.le.common.Constants.CURRENT_SHARETYPE]);
		builder.setOAuthConsumerSecret(com.garrerio.bluetooth.le.common.Constants.CONSUMER_SECRET[com.garrerio.bluetooth.le.common.Constants.CURRENT_SHARETYPE]);
		
		Configuration conf = builder.build();
		TwitterFactory factory = new TwitterFactory(conf);
		twitter = factory.getInstance();
	}

    /**
     * Appends force_login=true to the authentication URL; if fetching the request token fails, the
     * fallback URL set first is returned unchanged.
     */
    public String twitterLoginOAuth() {
        String authURL = "http://www.google.com";
        try {
            requestToken = twitter.getOAuthRequestToken();
            authURL = requestToken.getAuthenticationURL()+ "&force_login=true";
        } catch (TwitterException e) {
            e.printStackTrace();
        }

        return authURL;
    }
    

	/**
	 * Looks up the user of the static accessToken; any exception, including one from a null
	 * accessToken, yields an empty name.
	 */
	public String getUserName() {
		String userName = "";
		try {
			userName = twitter.showUser(accessToken.getUserId()).getName();
		} catch (Exception e) {
		}
		return userName;
	}

	/**
	 * Downloads and decodes the image synchronously; a malformed URL, a network error or
	 * undecodable data gives null.
	 */
	public Bitmap getUserImage(String userImageUrl) {
        Bitmap bitmap = null;
        try {
            URL picUrl = new URL(userImageUrl);
            InputStream in = picUrl.openStream();
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

	/**
	 * Returns true only when both stored token parts are non-empty and updateStatus returns a
	 * status; with no stored token nothing is sent.
	 */
	public boolean TwitterContributeText(String sTwitterText) {
		boolean isContribute = false;
		String sAccessToken = mTwitterPreferences.getString("accessToken", "");
		String sAccessTokenSecret = mTwitterPreferences.getString(
				"accessTokenSecret", "");
		new AccessToken(sAccessToken,
				sAccessTokenSecret);
		if (!sAccessToken.equals("") && !sAccessTokenSecret.equals("")) {
			// The token stays on the shared static client for later calls.
			twitter.setOAuthAccessToken(new AccessToken(sAccessToken,sAccessTokenSecret));
			try {
				Status status = twitter.updateStatus(sTwitterText);
				if (status != null) {
					isContribute = true;
				}
				Log.v("Twitter", " TwitterContribute status.getText()" + status.getText() );
			} catch (TwitterException e) {
				e.printStackTrace();
			}

		}
		return isContribute;
	}

	/**
	 * Without a bitmap this posts the text only; with one it uploads the image first and posts the
	 * text, a space and the upload result, so "Ran 5 km" becomes "Ran 5 km " followed by that
	 * result. An empty upload result means nothing is posted and false is returned; any exception
	 * also gives false. Unlike TwitterContributeText, empty stored tokens are not checked before
	 * use.
	 */
	public boolean TwitterContributePicture(String sTwitterText,
			Bitmap bitmap, String description) {
		boolean isContribute = false;
		String sAccessToken = mTwitterPreferences.getString("accessToken", "");
		String sAccessTokenSecret = mTwitterPreferences.getString("accessTokenSecret", "");
		
		SharedPreferences sharedPreferences =  PreferenceManager.getDefaultSharedPreferences(context);
		
		sharedPreferences.getString("pictureService", "yfrog");

		ImageUpload imageUpload = null;
		try {
			twitter.setOAuthAccessToken(new AccessToken(sAccessToken, sAccessTokenSecret));

			
			Status status = null;
			String uploadResult = "";
			if (bitmap != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// PNG is lossless, so the quality argument 100 has no effect; the bytes are then
				// rewrapped as a stream for the uploader.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
				InputStream is = new ByteArrayInputStream(baos.toByteArray());
				if (0 == 0) {
					// The uploader gets its own configuration carrying the consumer and access
					// credentials plus the media provider key, since it does not reuse the shared
					// client.
					ConfigurationBuilder confBuild = new ConfigurationBuilder();
					confBuild.setOAuthConsumerKey(com.garrerio.bluetooth.le.common.Constants.CONSUMER_KEY[com.garrerio.bluetooth.le.common.Constants.CURRENT_SHARETYPE]);
					confBuild.setOAuthConsumerSecret(com.garrerio.bluetooth.le.common.Constants.CONSUMER_SECRET[com.garrerio.bluetooth.le.common.Constants.CURRENT_SHARETYPE]);
					confBuild.setOAuthAccessToken(sAccessToken);
					confBuild.setOAuthAccessTokenSecret(sAccessTokenSecret);
					confBuild
							.setMediaProviderAPIKey(Constants.TWITPIC_API_KEY[com.garrerio.bluetooth.le.common.Constants.CURRENT_SHARETYPE]);

					Configuration config = confBuild.build();
					ImageUploadFactory factory = new ImageUploadFactory(config);
					imageUpload = factory.getInstance(MediaProvider.TWITTER);
				}
				uploadResult = imageUpload.upload(" ", is, description);
				System.out.println("uploadre" + uploadResult);
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
				if (!uploadResult.equals("")) {
					status = twitter.updateStatus(sTwitterText + " " + uploadResult);
					System.out.println("uploadre=" + uploadResult);
				}

			} else {
				status = twitter.updateStatus(sTwitterText);
			}

			if (status != null) {
				System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd:" + status.getText());
				isContribute = true;
			}
		} catch (Exception e) {
		}
		return isContribute;
	}

}
