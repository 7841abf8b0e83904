// A small working replacement of the net.louislam.android library's L helper: only alert(), as the app calls it.
package net.louislam.android;

import android.app.AlertDialog;
import android.content.Context;

public class L {

	/** Shows the message in a dialog whose OK button closes it. */
	public static void alert(Context context, String message) {
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
	}
}
