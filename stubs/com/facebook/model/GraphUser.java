// A plain stand-in of the Facebook SDK 3.x (a sign-in service): the signed-in user, as its JSON.
package com.facebook.model;

public class GraphUser {

	private final String json;

	public GraphUser(String json) {
		this.json = json;
	}

	@Override
	public String toString() {
		return json;
	}
}
