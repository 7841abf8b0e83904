/*
 * Builds the payload for a phone notification, sent on the notification characteristic instead of
 * the base input one.
 */
package com.garrerio.bluetooth.le.watchz.request;

import fr.garrerio.sdk.ble.GattAttributes;

import java.util.UUID;

class SendNotificationWatchZRequest extends WatchZRequest {

    NotificationType mType;
    int mNumber;

    public SendNotificationWatchZRequest(NotificationType type, int number) {
        super();
        mType = type;
        mNumber = number;
        // A count of 0 becomes 1; the byte cast keeps only the low eight bits, so 300 is sent as
        // 44.
        if(mNumber == 0)
            mNumber = 1;
    }

    @Override
    public UUID getCharacteristicUUID() {
        return UUID.fromString(GattAttributes.WATCHZ_NOTIFICATION_CHARACTERISTIC);
    }

    @Override
    public byte[] getRawData() {
        if(mType == NotificationType.Call)
            return new byte[]{(byte) 0x03, (byte) 0x01};
        else // SMS & Email notifications are sent the same way
        if(mType == NotificationType.SMS)
            return new byte[]{(byte) 0x09, (byte) mNumber};
        else if(mType == NotificationType.Email)
            return new byte[]{(byte) 0x09, (byte) mNumber};
        // Reached only when mType is null.
        return null;
    }
}
