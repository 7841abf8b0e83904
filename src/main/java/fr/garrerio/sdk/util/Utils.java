package fr.garrerio.sdk.util;

public class Utils {

    /**
     * Packed BCD, two digits a byte, lowest first: 45 gives {0x45}, 2013 gives {0x13, 0x20}.
     */
    public static byte[] DecToBCDArray(int num) {

        byte[] bcd = new byte[(String.valueOf(num).length() + 1) / 2];
        for (int i = 0; i < bcd.length; i++) {
            bcd[i] = (byte) ((num % 10) | (num / 10 % 10) << 4);
            num /= 100;
        }
        return bcd;
    }

    /**
     * @return epoch ms
     */
    public static long getNow() {

        return System.currentTimeMillis();
    }
}
