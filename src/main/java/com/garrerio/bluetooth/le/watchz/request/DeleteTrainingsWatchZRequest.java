/*
 * Supplies a fixed two-byte payload, sent on the base class's input characteristic.
 */
package com.garrerio.bluetooth.le.watchz.request;

class DeleteTrainingsWatchZRequest extends WatchZRequest {

    @Override
    public byte[] getRawData() {
        return new byte[]{(byte) 0x80, (byte) 0x90};
    }
}
