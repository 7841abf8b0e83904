/*
 * Supplies a fixed three-byte payload whose last byte is zero.
 */
package com.garrerio.bluetooth.le.watchz.request;

class GetTrainingSummaryWatchZRequest extends WatchZRequest {

    @Override
    public byte[] getRawData() {
        return new byte[]{(byte) 0x80, (byte) 0x84, (byte) 0x00};
    }
}
