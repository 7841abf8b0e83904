// A plain stand-in of the Facebook SDK 3.x (a sign-in service): a request's answer.
package com.facebook;

import com.facebook.android.FacebookError;

public class Response {

	private final String rawResponse;
	private final FacebookError error;

	Response(String rawResponse, FacebookError error) {
		this.rawResponse = rawResponse;
		this.error = error;
	}

	public String getRawResponse() {
		return rawResponse;
	}

	/** Null when the request succeeded. */
	public FacebookError getError() {
		return error;
	}

	@Override
	public String toString() {
		return "Response{" + (error == null ? rawResponse : error.getMessage()) + "}";
	}
}
