package com.garrerio.bluetooth.le.watchz;

import com.garrerio.bluetooth.le.util.Optional;

import fr.garrerio.sdk.model.WatchZRawData;

import java.util.List;

import org.apache.commons.codec.binary.Hex;

/**
 * Base for packets built from a group of raw frames, where byte 0 of each frame is its offset or
 * the end-of-group flag.
 */
public abstract class WatchZPacket {
    static final byte END_OF_GROUP_FLAG = (byte) 0x80;

    /*
     * Checks if this group is valid: each packet must carry the expected
     * offset (wrapping from 15 back to 1) unless it is the last packet of
     * the group. This will be used as a check before parsing data.
     */
    static boolean isValidPacketGroup(List<WatchZRawData> rawdata) {
        boolean validPacketGroup = false;
        // An empty group is never valid.
        if (!rawdata.isEmpty()) {
            int offset = 0;
            validPacketGroup = true;
            for (WatchZRawData data : rawdata) {
                // A frame whose byte 0 has bit 7 set passes at any position, not only at the end.
                if (offset != data.getRawData()[0] && !WatchZPacket.isLastPacket(data)) {
                    validPacketGroup = false;
                    break;
                }
                offset++;
                // Offset 0 is expected only on the first frame.
                if (offset == 16) offset = 1;
            }
        }
        return validPacketGroup;
    }

    /*
     * Is this data the end of group?
     */
    public static boolean isLastPacket(WatchZRawData rawData) {
        // Masking with ~0x7f keeps only bit 7, so any byte from 0x80 to 0xFF matches, e.g. 0x85.
        return (rawData.getRawData()[0] & ~0x7f) == END_OF_GROUP_FLAG;
    }

    /*
     * Decodes a BCD-encoded byte into its decimal value.
     */
    int decodeBCD(byte data) {
        // The hex digits are parsed as decimal: 0x59 gives "59" and then 59. A nibble above 9,
        // e.g. 0x5A, throws NumberFormatException.
        return Integer.parseInt(new String(Hex.encodeHex(new byte[]{data})));
    }

    public static class Factory {

        public static Optional<WatchZPacket> newPacketFromRawData(
                List<WatchZRawData> rawDatas) {
            // Invalid groups, and groups whose header byte is neither summary nor training, give
            // an empty Optional. Summary is tested first.
            return !isValidPacketGroup(rawDatas) ? new Optional<WatchZPacket>()
                    : WatchZTrainingSummary.isTrainingSummary(rawDatas) ? new Optional<WatchZPacket>(
                    new WatchZTrainingSummary(rawDatas))
                    : WatchZTraining.isTraining(rawDatas) ? new Optional<WatchZPacket>(
                            new WatchZTraining(rawDatas))
                            : new Optional<WatchZPacket>();
        }
    }
}
