package fr.garrerio.sdk.model;

import fr.garrerio.sdk.ble.GattAttributes;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Kinds of peripheral to scan for.
 */
public enum SupportedService {

    heartRate(GattAttributes.HEART_RATE_SERVICE),
    power(GattAttributes.CYCLING_POWER_SERVICE),
    bikeCombo(GattAttributes.SPEED_CADENCE_SERVICE),
    watch(GattAttributes.WATCHZ_SERVICE),
    /**
     * Every sensor but the watch, the running footpod included.
     */
    allService(GattAttributes.HEART_RATE_SERVICE, GattAttributes.CYCLING_POWER_SERVICE,
            GattAttributes.SPEED_CADENCE_SERVICE, GattAttributes.RUNNING_SERVICE);

    final List<UUID> mServiceUUIDs = new ArrayList<UUID>();

    SupportedService(String... uuids) {

        for (String uuid : uuids) {
            mServiceUUIDs.add(UUID.fromString(uuid));
        }
    }

    /**
     * @return GATT services offering this kind
     */
    public List<UUID> getServiceUUIDs() {

        return mServiceUUIDs;
    }
}
