package fr.garrerio.sdk.model;

import fr.garrerio.sdk.ble.GattAttributes;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

/**
 * One reading of a peripheral, parsed from a notification.
 */
public abstract class SensorData {

    String mAddress;

    /**
     * @return "heartrate", "power", "combo", "speedCadenceDistance" or "watchZTraining"
     */
    public abstract String getType();

    /**
     * @return address of the peripheral that sent it
     */
    public String getAddress() {

        return mAddress;
    }

    /**
     * Parses a notification of one of the GattAttributes.MEASUREMENTS characteristics; null for
     * another characteristic.
     */
    public static SensorData parse(String address, UUID characteristic, byte[] value) {

        String uuid = characteristic.toString();
        ByteBuffer data = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN);
        SensorData sensorData = uuid.equals(GattAttributes.HEART_RATE_MEASUREMENT) ? new CardioSensorData(data)
                : uuid.equals(GattAttributes.CYCLING_POWER_MEASUREMENT) ? new PowerSensorData(data)
                : uuid.equals(GattAttributes.SPEED_CADENCE_MEASUREMENT) ? new ComboSensorData(data)
                : uuid.equals(GattAttributes.RUNNING_MEASUREMENT) ? new RunningSensorData(data)
                : uuid.equals(GattAttributes.WATCHZ_OUTPUT_CHARACTERISTIC) ? new WatchZRawData(value)
                : null;
        if (sensorData != null) {
            sensorData.mAddress = address;
        }
        return sensorData;
    }
}
