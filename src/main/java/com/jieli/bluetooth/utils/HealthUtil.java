/*
 * Byte and time helpers: truncating byte arrays, building a length-tag-value packet, and
 * converting between epoch milliseconds and a 32-bit bit-packed local date-time whose years count
 * from 2010.
 */
package com.jieli.bluetooth.utils;

import java.util.Calendar;

public class HealthUtil {

    public static byte[] getData(String data, int len) {
        // Uses the platform default charset for the bytes, then truncates like the byte-array
        // overload.
        if (null == data || len <= 0) return null;
        return getData(data.getBytes(), len);
    }

    /**
     * Int转时间
     * @param value Int值
     * @return 时间
     */
    public static long intToTime(int value) {
        Calendar calendar = Calendar.getInstance();
        // Bit layout, high to low: year minus 2010 in bits 26–31, month 1–12 in 22–25, day in
        // 17–21, hour in 12–16, minute in 6–11, second in 0–5. The mask after each shift drops the
        // higher fields, and month is lowered by one for Calendar's zero-based months.
        calendar.set(Calendar.YEAR, ((value >> 26) & 0x3F) + 2010);
        calendar.set(Calendar.MONTH, ((value >> 22) & 0xF) - 1);
        calendar.set(Calendar.DAY_OF_MONTH, (value >> 17) & 0x1F);
        calendar.set(Calendar.HOUR_OF_DAY, (value >> 12) & 0x1F);
        calendar.set(Calendar.MINUTE, (value >> 6) & 0x3F);
        calendar.set(Calendar.SECOND, value & 0x3F);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static byte[] packLTVPacket2(int tag, byte[] data) {
        if (data == null) return null;
        // The length counts the tag byte plus the data, e.g. 4 data bytes give length 5 and a
        // 7-byte buffer: two length bytes, the tag, then the data.
        int length = data.length + 1;
        byte[] buf = new byte[length + 2];
        byte[] head = CHexConver.int2byte2(length);
        System.arraycopy(head, 0, buf, 0, head.length);
        buf[2] = CHexConver.intToByte(tag);
        System.arraycopy(data, 0, buf, 3, data.length);
        return buf;
    }

    /**
     * 时间转Int值
     * @param timeMillis 时间戳
     * @return Int值
     */
    public static int time2Int(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        // Writes the same layout intToTime reads, so a whole-second local time in years 2010 to
        // 2073 round-trips; milliseconds are dropped.
        int year = calendar.get(Calendar.YEAR) - 2010;
        int month = calendar.get(Calendar.MONTH) + 1;
        return (year << 26) | (month << 22) | (calendar.get(Calendar.DAY_OF_MONTH) << 17)
                | (calendar.get(Calendar.HOUR_OF_DAY) << 12) | (calendar.get(Calendar.MINUTE) << 6) | calendar.get(Calendar.SECOND);
    }

    public static byte[] getData(byte[] data, int len) {
        if (null == data || len <= 0) return null;
        // An array already within len is returned as is, not copied; a longer one keeps its first
        // len bytes, e.g. 10 bytes with len 4 gives bytes 0–3.
        if (data.length <= len) return data;
        byte[] out = new byte[len];
        System.arraycopy(data, 0, out, 0, out.length);
        return out;
    }
}
