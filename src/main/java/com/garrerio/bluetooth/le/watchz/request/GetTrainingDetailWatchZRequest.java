/*
 * Builds a three-byte request whose last byte is the index cast to a byte, so 256 is sent as 0.
 */
package com.garrerio.bluetooth.le.watchz.request;

class GetTrainingDetailWatchZRequest extends WatchZRequest {

    final int mIndex;

    public GetTrainingDetailWatchZRequest(int index) {
        mIndex = index;
    }

    @Override
    public byte[] getRawData() {
        return new byte[]{(byte) 0x80, (byte) 0x85, (byte) mIndex};
    }
}
