// Stand-in for the JieLi SDK's CHexConver (byte, hex and bit conversions), written from its callers.
package com.jieli.bluetooth.utils;

import android.bluetooth.BluetoothAdapter;

import java.util.Locale;

/**
 * 数据转换工具类 (big-endian unless the name says little)
 */
public class CHexConver {

    public static int byteToInt(byte b) {
        return b & 0xFF;
    }

    public static byte intToByte(int value) {
        return (byte) value;
    }

    public static String byte2HexStr(byte[] data) {
        return data == null ? "" : byte2HexStr(data, data.length);
    }

    public static String byte2HexStr(byte[] data, int len) {
        if (data == null) return "";
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < Math.min(len, data.length); i++) {
            builder.append(String.format(Locale.ENGLISH, "%02X", data[i] & 0xFF));
        }
        return builder.toString();
    }

    public static String bytesToStr(byte[] data) {
        return byte2HexStr(data);
    }

    public static byte[] hexStr2Bytes(String hex) {
        if (hex == null) return new byte[0];
        String str = hex.replace(" ", "");
        byte[] data = new byte[str.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(str.substring(i * 2, i * 2 + 2), 16);
        }
        return data;
    }

    public static int bytesToInt(byte high, byte low) {
        return ((high & 0xFF) << 8) | (low & 0xFF);
    }

    public static short bytesToShort(byte high, byte low) {
        return (short) bytesToInt(high, low);
    }

    public static short bytesToShort(byte[] data, int offset) {
        return (short) bytesToInt(data, offset, 2);
    }

    public static int bytesToInt(byte[] data) {
        return data == null ? 0 : bytesToInt(data, 0, data.length);
    }

    public static int bytesToInt(byte[] data, int offset, int len) {
        return (int) bytesToLong(data, offset, len);
    }

    public static long bytesToLong(byte[] data, int offset, int len) {
        long value = 0;
        if (data == null) return value;
        for (int i = offset; i < Math.min(offset + len, data.length); i++) {
            value = (value << 8) | (data[i] & 0xFF);
        }
        return value;
    }

    public static int bytesLittleToInt(byte[] data) {
        int value = 0;
        if (data == null) return value;
        for (int i = Math.min(data.length, 4) - 1; i >= 0; i--) {
            value = (value << 8) | (data[i] & 0xFF);
        }
        return value;
    }

    public static byte[] int2byte2(int value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    public static byte[] shortToBigBytes(short value) {
        return int2byte2(value);
    }

    public static byte[] intToBigBytes(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    public static byte[] intToLittleBytes(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    /**
     * Index i holds bit i of the byte (0 or 1), so index 7 is the top bit.
     */
    public static byte[] getBooleanArrayBig(byte b) {
        byte[] bits = new byte[8];
        for (int i = 0; i < 8; i++) {
            bits[i] = (byte) ((b >> i) & 0x01);
        }
        return bits;
    }

    public static boolean checkBitValue(byte value, int bit) {
        return readBitValue(value & 0xFF, bit);
    }

    public static byte setBitValue(byte value, int bit, boolean set) {
        return (byte) writeBitValue(value & 0xFF, bit, set);
    }

    public static boolean readBitValue(int value, int bit) {
        return ((value >> bit) & 0x01) == 1;
    }

    public static int writeBitValue(int value, int bit, boolean set) {
        return set ? value | (1 << bit) : value & ~(1 << bit);
    }

    public static boolean checkBluetoothAddress(String address) {
        return address != null && BluetoothAdapter.checkBluetoothAddress(address);
    }

    /**
     * "AA:BB:CC:DD:EE:FF" to {AA, BB, CC, DD, EE, FF}; null when the address is not valid.
     */
    public static byte[] addressCovertToByteArray(String address) {
        if (!checkBluetoothAddress(address)) return null;
        return hexStr2Bytes(address.replace(":", ""));
    }

    /**
     * Reverse of addressCovertToByteArray; null unless given 6 bytes.
     */
    public static String hexDataCovetToAddress(byte[] data) {
        if (data == null || data.length != 6) return null;
        StringBuilder builder = new StringBuilder();
        for (byte b : data) {
            if (builder.length() > 0) builder.append(':');
            builder.append(String.format(Locale.ENGLISH, "%02X", b & 0xFF));
        }
        return builder.toString();
    }
}
