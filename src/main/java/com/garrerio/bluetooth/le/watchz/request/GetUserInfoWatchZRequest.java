/*
 * Supplies a fixed three-byte payload for the input characteristic.
 */
package com.garrerio.bluetooth.le.watchz.request;

class GetUserInfoWatchZRequest extends WatchZRequest {

    @Override
    public byte[] getRawData() {
        return new byte[]{(byte) 0x80, (byte) 0x83, (byte) 0x00};
    }
}
