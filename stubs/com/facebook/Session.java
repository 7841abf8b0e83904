// A plain stand-in of the Facebook SDK 3.x (a sign-in service): a session that Facebook.authorize opens.
package com.facebook;

public class Session {

	private boolean opened = true;

	public boolean isOpened() {
		return opened;
	}

	public void close() {
		opened = false;
	}

	public String getState() {
		return opened ? "OPENED" : "CLOSED";
	}
}
