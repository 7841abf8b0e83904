/*
 * Listens for posted status-bar notifications, sorts them by source package into call, SMS or
 * email, and forwards each kind the user has enabled in shared preferences to the watch over
 * Bluetooth. Forwarding goes through sendNotification, which builds a WatchZRequest and sends it
 * with a new QuickBT for the saved device address. A static timestamp limits sends to one per five
 * seconds across all kinds together.
 */
package com.garrerio.bluetooth.le.watchz.notifications;

import android.app.Notification;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.garrerio.bluetooth.le.WatchZActivity;
import com.garrerio.bluetooth.le.util.Optional;
import com.garrerio.bluetooth.le.watchz.request.WatchZRequest;

import fr.garrerio.sdk.kernel.QuickBT;

import java.util.Date;

public class WatchZNotificationListener extends NotificationListenerService {

    final String TAG = WatchZNotificationListener.class.getName();
    static final int TIME_BETWEEN_TWO_NOTIFS = 5000; // in ms
    /**
     * Empty until the first send; static, so the five-second limit spans every listener instance
     * and every notification kind.
     */
    static Optional<Date> lastNotification = new Optional<>();

    private String PREF_NAME = "watchZPrefs";
    public static final String CALL_NOTIFY_NAME = "watchZCallNotify";
    public static final String SMS_NOTIFY_NAME = "watchZSmsNotify";
    public static final String EMAIL_NOTIFY_NAME = "watchZEmailNotify";


    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Log.d(TAG, "Incoming notification");
        if(sbn == null)
            return;

        Notification notification = sbn.getNotification();
        if(notification == null)
            return;

        Log.d(TAG, "Notification : " + sbn.getPackageName() + " : " + notification.number);

        if (sbn.getPackageName().equals("com.google.android.dialer") ||
                sbn.getPackageName().equals("com.android.phone") ||
                sbn.getPackageName().equals("com.android.dialer")) {
            // Each kind stays off unless its preference key is true; calls always report a count
            // of 1.
            if(getSharedPreferences(PREF_NAME, 0).getBoolean(CALL_NOTIFY_NAME, false)) {
                sendNotification(WatchZRequest.NotificationType.Call, 1);
            }
        } else if (sbn.getPackageName().equals("com.google.android.talk") ||
                sbn.getPackageName().equals("com.android.mms") ||
                sbn.getPackageName().equals("com.sonyericsson.conversations")) {
            if(getSharedPreferences(PREF_NAME, 0).getBoolean(SMS_NOTIFY_NAME, false)) {
                // notification.number may be 0 here; the request raises 0 to 1.
                sendNotification(WatchZRequest.NotificationType.SMS, notification.number);
            }
        } else if (sbn.getPackageName().equals("com.android.email") ||
                sbn.getPackageName().equals("com.google.android.email") ||
                sbn.getPackageName().equals("com.google.android.gm") || // For Gmail
                sbn.getPackageName().equals("com.outlook.Z7")) {
            if(getSharedPreferences(PREF_NAME, 0).getBoolean(EMAIL_NOTIFY_NAME, false)) {
                sendNotification(WatchZRequest.NotificationType.Email, notification.number);
            }
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
    }

    void sendNotification(WatchZRequest.NotificationType type, int number) {

        // Example: a send at t=0 ms blocks one at 3000 ms (3000 < 5000) but lets one at 5000 ms
        // through.
        if(!lastNotification.notEmpty() ||
                (new Date().getTime() - lastNotification.get().getTime()) >= TIME_BETWEEN_TWO_NOTIFS) {
            // The timestamp is set before sending, so it moves even if the send does nothing.
            lastNotification.set(new Date());
            QuickBT quickBT = QuickBT.Factory.newInstance(WatchZActivity.getSavedAddress(this), WatchZNotificationListener.this);
            quickBT.send(WatchZRequest.sendNotificationRequest(type, number));
        }
    }
}
