/*
 * Callback that is handed an Exception to report or handle.
 */
package fr.garrerio.sdk.kernel;

public interface OnExceptionListener {

    void onException(Exception e);
}
