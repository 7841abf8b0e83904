package com.garrerio.bluetooth.le.cloud.net;

import android.content.Context;

import com.garrerio.bluetooth.le.R;

/**
 * Exception reported by the server. As this must be understandable by user, all the logic that decodes server error messages is here.
 *
 */
public class UserReadableServerException extends Exception
{
	private static final long serialVersionUID = 3915894873888812451L;
	static final int UNKNOWN_ERROR = R.string.unknown_server_error;
	
	int mMessage = UNKNOWN_ERROR;
	String mServerMessage = "";
	
	/**
	 * Maps the server's error message to a localizable message.
	 * 
	 * @param serverMessage as String as it comes - server's error message.
	 */
	public UserReadableServerException(String serverMessage)
	{
		super();

		if(serverMessage.equals("ERROR_EMAIL_EXIST"))
			mMessage = R.string.error_email_exist;
		else if(serverMessage.equals("ERROR_EMAIL_DOES_NOT_EXIST"))
			mMessage = R.string.error_email_does_not_exist;
		else if(serverMessage.equals("ERROR_EMAIL_INVALID"))
			mMessage = R.string.error_email_invalid;
		else if(serverMessage.equals("ERROR_PASSWORD_INVALID"))
			mMessage = R.string.error_password_invalid;
		else if(serverMessage.equals("ERROR_ACCOUNT_IS_NOT_ACTIVATED"))
			mMessage = R.string.error_account_is_not_activated;
		else if(serverMessage.equals("ERROR_INCORRECT_EMAIL_PASSWORD"))
			mMessage = R.string.error_incorrect_email_password;
		else
			mServerMessage = serverMessage;
	}
	
	/**
	 * @param ctx used to localize the message.
	 * @return A localized, user understandable version of the server side exception.
	 */
	public String getLocalisedMessage(Context ctx)
	{
		return (mMessage!=UNKNOWN_ERROR) ? ctx.getString(mMessage) : ctx.getString(mMessage) + " " + mServerMessage;
	}
	
}
