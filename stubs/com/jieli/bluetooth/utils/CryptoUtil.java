// Stand-in for the JieLi SDK's CryptoUtil (the CRC16 of data blocks), written from its callers.
package com.jieli.bluetooth.utils;

public class CryptoUtil {

    /**
     * CRC-16 with polynomial 0x1021 (as one.gelius.protocol.codec.Crc16Ccitt), starting from the
     * given value, so a CRC can be carried on from one block to the next.
     */
    public static short CRC16(byte[] data, short init) {
        int crc = init & 0xFFFF;
        if (data == null) return (short) crc;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? ((crc << 1) ^ 0x1021) & 0xFFFF : (crc << 1) & 0xFFFF;
            }
        }
        return (short) crc;
    }
}
