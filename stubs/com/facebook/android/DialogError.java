// A plain stand-in of the Facebook SDK 3.x (a sign-in service): an error of the sign-in dialog.
package com.facebook.android;

public class DialogError extends Throwable {
}
