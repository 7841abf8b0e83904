/*
 * Base of the watch requests: it fixes the GATT service UUID and a default characteristic, while
 * each subclass supplies getRawData. The static factories return package-private subclasses typed
 * as SensorRequest, so callers outside the package build requests only through them, and each call
 * makes a new object.
 */
package com.garrerio.bluetooth.le.watchz.request;

import fr.garrerio.sdk.ble.GattAttributes;
import fr.garrerio.sdk.model.request.SensorRequest;

import java.util.UUID;

public abstract class WatchZRequest implements SensorRequest {

    public enum NotificationType {
        SMS,
        Email,
        Call
    }

    @Override
    public UUID getServiceUUID() {
        // Parsed from the string constant on every call.
        return UUID.fromString(GattAttributes.WATCHZ_SERVICE);
    }

    /**
     * Default target; SendNotificationWatchZRequest overrides it with the notification
     * characteristic.
     */
    @Override
    public UUID getCharacteristicUUID() {
        return UUID.fromString(GattAttributes.WATCHZ_INPUT_CHARACTERISTIC);
    }

    public static SensorRequest getTrainingDetail(int index) {
        return new GetTrainingDetailWatchZRequest(index);
    }

    public static SensorRequest getTrainingSummary() {
        return new GetTrainingSummaryWatchZRequest();
    }

    public static SensorRequest getUserInfo() {
        return new GetUserInfoWatchZRequest();
    }

    public static SensorRequest setUserInfo() {
        return new SetUserInfoWatchZRequest();
    }

    public static SensorRequest setWatchTime() {
        return new SetTimeWatchZRequest();
    }

    public static SensorRequest deleteAllTrainings() {
        return new DeleteTrainingsWatchZRequest();
    }

    public static SensorRequest sendNotificationRequest(NotificationType type, int number) {
        return new SendNotificationWatchZRequest(type, number);
    }
}
