/*
 * Runs the Twitter OAuth sign-in inside a WebView. onCreate first installs a client that watches
 * every page load, then fetches the authorization URL off the main thread and loads it. When a
 * load's URL carries oauth_verifier, the load is stopped and a second task trades that verifier
 * for an access token. The trade uses the request token held in TwitterConnect.
 */
package com.garrerio.bluetooth.le;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garrerio.bluetooth.le.share.TwitterConnect;

import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;

/**
 * Twitter sign-in: shows Twitter's authorization page; when the page goes on to the callback URL
 * with an oauth_verifier, trades it for the access token, which the "twitter" preferences keep.
 */
public class WebViewActivity extends Activity {
	private WebView mWebView;
	private TwitterConnect mTwitterConnect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		mWebView = (WebView) findViewById(R.id.webview);
		// The client is set before any URL loads, so even the first redirect to the callback is
		// caught.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// For example, a URL ending in ?oauth_token=a&oauth_verifier=b yields the verifier
				// b. The page itself is not loaded further.
				if (url.contains("oauth_verifier=")) {
					view.stopLoading();
					new AccessTokenTask().execute(Uri.parse(url).getQueryParameter("oauth_verifier"));
				} else {
					super.onPageStarted(view, url, favicon);
				}
			}
		});

		// TwitterConnect must exist before the task runs, because doInBackground calls
		// twitterLoginOAuth on it.
		mTwitterConnect = new TwitterConnect(this);
		new AuthorizationUrlTask().execute();
	}

	class AuthorizationUrlTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			return mTwitterConnect.twitterLoginOAuth();
		}

		@Override
		protected void onPostExecute(String url) {
			mWebView.loadUrl(url);
		}
	}

	class AccessTokenTask extends AsyncTask<String, Void, AccessToken> {
		@Override
		protected AccessToken doInBackground(String... verifier) {
			try {
				// This is a network call, so it runs in doInBackground. A TwitterException yields
				// null, which onPostExecute treats as no sign-in: nothing is stored.
				return TwitterConnect.twitter.getOAuthAccessToken(TwitterConnect.requestToken, verifier[0]);
			} catch (TwitterException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(AccessToken token) {
			if (token != null) {
				TwitterConnect.accessToken = token;
				getSharedPreferences("twitter", 0).edit()
						.putString("accessToken", token.getToken())
						.putString("accessTokenSecret", token.getTokenSecret())
						.putBoolean("twitterLogin", true)
						.commit();
			}
			// The screen finishes with or without a token, so the caller's screen comes back
			// either way.
			finish();
		}
	}
}
