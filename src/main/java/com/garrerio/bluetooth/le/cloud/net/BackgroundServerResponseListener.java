package com.garrerio.bluetooth.le.cloud.net;

/**
 * Server response handler that may launch further network Requests from its callbacks.
 * For example, to upload trainings as soon as a response has been received from the server about the profile data.
 *
 * @param <T> The type of the Server Response received.
 */
public interface BackgroundServerResponseListener<T> extends ServerResponseListener<T>
{

}
