package fr.garrerio.sdk.model.request;

import java.util.UUID;

/**
 * Requete pour communiquer avec un peripherique
 */
public interface SensorRequest {

    /**
     * @return service uuid
     */
    UUID getServiceUUID();

    /**
     * @return characteristic uuid
     */
    UUID getCharacteristicUUID();

    /**
     * @return data
     */
    byte[] getRawData();
}
