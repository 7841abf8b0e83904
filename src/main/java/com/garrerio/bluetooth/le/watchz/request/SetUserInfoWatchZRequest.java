/*
 * Packs the profile and settings held by the IMEngine singleton into a 20-byte payload, read when
 * getRawData is called; each value is cast to one byte, keeping only its low eight bits.
 */
package com.garrerio.bluetooth.le.watchz.request;

import com.garrerio.bluetooth.le.engine.IMEngine;
import com.garrerio.bluetooth.le.entity.Setting;

class SetUserInfoWatchZRequest extends WatchZRequest {

    @Override
    public byte[] getRawData() {
        Setting setting = IMEngine.getInstance().setting;
        // Bytes 17 to 19 are never set and stay 0.
        byte[] rawData = new byte[20];

        rawData[0] = (byte) 0x80;
        rawData[1] = (byte)0x82;
        rawData[2] = (byte)(setting.getProfile().isMan() ? 1 : 0); // Gender
        rawData[3] = (byte)setting.getProfile().getAge(); // Age
        rawData[4] = (byte)setting.getHrMax();
        rawData[5] = (byte)setting.getProfile().getWeight();
        rawData[6] = (byte)setting.getProfile().getHeight();
        rawData[7] = (byte)setting.getHrAlarmMin();
        rawData[8] = (byte)setting.getHrAlarmMax();
        // Speed and distance both follow the one isMetric flag, so they cannot differ.
        rawData[9] = (byte)(setting.getProfile().isMetric() ? 0 : 1); // Speed 0 = km/h
        rawData[10] = (byte)(setting.getProfile().isMetric() ? 0 : 1);   // Distance 0 = m / 1 = feet
        rawData[11] = (byte)0xe8;
        rawData[12] = (byte)0x03;
        // The circumference goes low byte first: 2096 gives 0x30, then 0x08.
        rawData[13] = (byte)setting.getWheelCircumference();
        rawData[14] = (byte)(setting.getWheelCircumference()>>8);
        rawData[15] = (byte)0x00;
        rawData[16] = (byte)0x01;

        return rawData;
    }
}
