// A plain stand-in of the Facebook SDK 3.x (a sign-in service): an error the service answers.
package com.facebook.android;

public class FacebookError extends RuntimeException {

	public FacebookError(String message) {
		super(message);
	}
}
