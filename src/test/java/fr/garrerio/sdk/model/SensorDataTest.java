/*
 * Checks SensorData.parse, which picks a reading type by characteristic UUID and decodes
 * little-endian fields, for heart rate, cycling power, speed and cadence, running, and the watch.
 * It also checks the distance helpers built on two readings and the BCD conversion in Utils. The
 * parse helper turns int literals into bytes so that values such as 0xfa can be written without
 * casts.
 */
package fr.garrerio.sdk.model;

import fr.garrerio.sdk.ble.GattAttributes;
import fr.garrerio.sdk.util.Optional;
import fr.garrerio.sdk.util.Utils;

import java.util.Arrays;
import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import org.junit.Test;

public class SensorDataTest {

    /**
     * Each int is narrowed to a byte, so 0xfa becomes -6, the same bit pattern the device would
     * send. All readings carry one fixed address.
     */
    static SensorData parse(String characteristic, int... bytes) {

        byte[] value = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            value[i] = (byte) bytes[i];
        }
        return SensorData.parse("00:11:22:33:44:55", UUID.fromString(characteristic), value);
    }

    @Test
    public void heartRate() {

        CardioSensorData short8 = (CardioSensorData) parse(GattAttributes.HEART_RATE_MEASUREMENT, 0x00, 72);
        assertEquals(72, short8.getHeartrate());
        assertEquals(0, short8.getRRInterval().size());
        // 16-bit rate, energy expended, two RR intervals
        CardioSensorData full = (CardioSensorData) parse(GattAttributes.HEART_RATE_MEASUREMENT,
                0x19, 0x2c, 0x01, 0x10, 0x00, 0x00, 0x04, 0x00, 0x02);
        // The rate is read from two bytes, low byte first: 0x2c + 0x01 * 256 = 300. The RR pairs
        // 0x00,0x04 and 0x00,0x02 give 1024 and 512.
        assertEquals(300, full.getHeartrate());
        assertEquals(Arrays.asList(1024, 512), full.getRRInterval());
        assertEquals("00:11:22:33:44:55", full.getAddress());
    }

    @Test
    public void power() {

        assertEquals(250, ((PowerSensorData) parse(GattAttributes.CYCLING_POWER_MEASUREMENT, 0x20, 0x00, 0xfa, 0x00)).getPower());
        // The power field is signed: the bytes 0xf6,0xff form 0xfff6, which is -10 as a 16-bit
        // value.
        assertEquals(-10, ((PowerSensorData) parse(GattAttributes.CYCLING_POWER_MEASUREMENT, 0x00, 0x00, 0xf6, 0xff)).getPower());
    }

    @Test
    public void combo() {

        ComboSensorData both = (ComboSensorData) parse(GattAttributes.SPEED_CADENCE_MEASUREMENT,
                0x03, 0x02, 0x00, 0x01, 0x00, 0x00, 0x04, 0x10, 0x00, 0x00, 0x08);
        // The wheel count spans four bytes: 0x02 + 0x01 * 65536 = 65538. Its time 0x00,0x04 is
        // 1024, the crank count 0x10 is 16, and the crank time 0x00,0x08 is 2048.
        assertEquals(65538, both.getSpeedCount());
        assertEquals(1024, both.getSpeedTime());
        assertEquals(16, both.getCadenceCount());
        assertEquals(2048, both.getCadenceTime());
        ComboSensorData crank = (ComboSensorData) parse(GattAttributes.SPEED_CADENCE_MEASUREMENT, 0x02, 0x05, 0x00, 0x64, 0x00);
        // With only the crank fields present, the wheel count stays 0.
        assertEquals(0, crank.getSpeedCount());
        assertEquals(5, crank.getCadenceCount());
        assertEquals(100, crank.getCadenceTime());
        ComboSensorData wheel = (ComboSensorData) parse(GattAttributes.SPEED_CADENCE_MEASUREMENT, 0x01, 0x05, 0x00, 0x01, 0x00, 0x00, 0x08);
        // The wheel counts differ by 65541 - 65538 = 3 revolutions, times the 2.0 circumference,
        // which gives 6.0. With no earlier reading the distance is 0.
        assertEquals(3 * 2.0, new ComboCalculatedData(both, wheel, 2.0).getDistance(), 1e-9);
        assertEquals(0, new ComboCalculatedData(null, wheel, 2.0).getDistance(), 1e-9);
    }

    @Test
    public void running() {

        RunningSensorData full = (RunningSensorData) parse(GattAttributes.RUNNING_MEASUREMENT,
                0x03, 0x00, 0x02, 180, 0x64, 0x00, 0x39, 0x30, 0x00, 0x00);
        // A speed field of 0x0200 = 512 gives 7.2, and 256 gives 3.6, which is value / 256 * 3.6.
        // The distance 0x3039 = 12345 gives 1234, so it is divided by ten and truncated.
        assertEquals(7.2, full.getInstantaneousSpeed(), 1e-9);
        assertEquals(180, full.getInstantaneousCadence());
        assertEquals(1234, full.getTotalDistance());
        RunningSensorData next = (RunningSensorData) parse(GattAttributes.RUNNING_MEASUREMENT,
                0x02, 0x00, 0x01, 90, 0x8d, 0x30, 0x00, 0x00);
        assertEquals(3.6, next.getInstantaneousSpeed(), 1e-9);
        assertEquals(1242, next.getTotalDistance());
        // 0x308d = 12429 gives 1242, and 1242 - 1234 = 8. With no earlier reading the result is 0.
        assertEquals(8, RunningSensorData.calculateDistance(new Optional<RunningSensorData>(full), next));
        assertEquals(0, RunningSensorData.calculateDistance(new Optional<RunningSensorData>(), next));
    }

    @Test
    public void watchAndOthers() {

        byte[] frame = {0x00, (byte) 0x84, 0x02};
        WatchZRawData watch = (WatchZRawData) SensorData.parse("AA:BB:CC:DD:EE:FF",
                UUID.fromString(GattAttributes.WATCHZ_OUTPUT_CHARACTERISTIC), frame);
        frame[2] = 0x07;
        // Changing the caller's array after parsing leaves the stored raw data unchanged.
        assertArrayEquals(new byte[]{0x00, (byte) 0x84, 0x02}, watch.getRawData());
        assertEquals("watchZTraining", watch.getType());
        // The watch's input characteristic gives no reading, only null.
        assertNull(parse(GattAttributes.WATCHZ_INPUT_CHARACTERISTIC, 0x01));
        // The lowest two digits come first: 2013 becomes 0x13, then 0x20, and 45 fits in the
        // single byte 0x45.
        assertArrayEquals(new byte[]{0x13, 0x20}, Utils.DecToBCDArray(2013));
        assertArrayEquals(new byte[]{0x45}, Utils.DecToBCDArray(45));
    }
}
