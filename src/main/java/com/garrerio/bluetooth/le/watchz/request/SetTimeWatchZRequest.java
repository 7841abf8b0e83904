/*
 * Builds the set-time payload from the phone clock at the moment getRawData is called, not when
 * the request is made.
 */
package com.garrerio.bluetooth.le.watchz.request;

import fr.garrerio.sdk.util.Utils;

import java.util.Calendar;
import java.util.Date;

class SetTimeWatchZRequest extends WatchZRequest {

    @Override
    public byte[] getRawData() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // Fields go seconds, minutes, hour, weekday, day, month, two-digit year; the weekday maps
        // Sunday to 0, and the month adds 1 because Calendar months start at 0.
        byte[] rawData = new byte[]{
                (byte) 0x80,
                (byte) 0x80,
                Utils.DecToBCDArray(cal.get(Calendar.SECOND))[0],
                Utils.DecToBCDArray(cal.get(Calendar.MINUTE))[0],
                Utils.DecToBCDArray(cal.get(Calendar.HOUR_OF_DAY))[0],
                Utils.DecToBCDArray(cal.get(Calendar.DAY_OF_WEEK)-1)[0],
                Utils.DecToBCDArray(cal.get(Calendar.DATE))[0],
                Utils.DecToBCDArray(cal.get(Calendar.MONTH)+1)[0],
                Utils.DecToBCDArray(cal.get(Calendar.YEAR)-2000)[0], // 2013 - 2000 = 13 : correct
                (byte)0x01,
        };

        return rawData;
    }
}
