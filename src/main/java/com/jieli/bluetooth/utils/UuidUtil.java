/*
 * Formats and names Bluetooth UUIDs and builds them from short hex strings. UUIDs built on the
 * Bluetooth Base UUID suffix are reduced to "0x" plus four or eight hex digits by read16BitUUID
 * and read32BitUUID. getUUIDName and getDescriptorName strip that prefix and look the four digits
 * up in fixed tables. In the other direction, to16BitUUID and to32BitUUID pad a short string and
 * append the suffix, and toUUID chooses between them by length and wraps the result in a
 * ParcelUuid.
 */
package com.jieli.bluetooth.utils;

import android.os.ParcelUuid;

import java.util.Locale;
import java.util.UUID;

public class UuidUtil {

    /**
     * Everything after the first group of the Bluetooth Base UUID; a UUID is treated as a short
     * form only when its text after the first dash matches this, ignoring case.
     */
    public static final String BASE_UUID_SUFFIX = "0000-1000-8000-00805F9B34FB";

    /**
     * 格式化字符串
     */
    public static String format(String format, Object... args) {
        // Locale.ENGLISH keeps the formatted text independent of the device locale.
        return String.format(Locale.ENGLISH, format, args);
    }

    public static boolean equalUUID(UUID uuid1, UUID uuid2) {
        // A null on either side, even both, gives false; otherwise the string forms are compared
        // without regard to case.
        if (uuid1 == null || uuid2 == null) return false;
        return uuid1.toString().equalsIgnoreCase(uuid2.toString());
    }

    /**
     * 根据uuid获取对应的名字
     */
    public static String getUUIDName(UUID uuid) {
        // A null UUID gives an empty string here, not "Unknown UUID".
        if (uuid == null) return "";
        String uuidHex = read16BitUUID(uuid);
        // read16BitUUID gives uppercase digits such as "0x180F", so after the prefix is removed
        // the value matches the uppercase case labels, for example "180F" gives "Battery Service".
        uuidHex = uuidHex.replace("0x", "");
        // A UUID outside the base range comes back from read16BitUUID as its full dashed string,
        // which matches no label and gives "Unknown UUID".
        switch (uuidHex) {
            case "1101":
                return "Serial Port Profile(SPP)";
            case "1102":
                return "LAN Access Using PPP Profile";
            case "1103":
                return "Dialup Networking Profile";
            case "1104":
                return "IrMC Sync Profile";
            case "1105":
                return "Object Push Profile(OPP)";
            case "1106":
                return "File Transfer Profile(SPP)";
            case "1107":
                return "IrMC Sync Command Profile";
            case "1108":
                return "Headset Profile";
            case "1109":
                return "Cordless Telephony Profile";
            case "110A":
                return "Audio Source Profile";
            case "110B":
                return "Advanced Audio Distribution Profile(A2DP)";
            case "110C":
                return "Audio/Video Remote Control Target Profile";
            case "110D":
                return "Advanced Audio Distribution Profile";
            case "110E":
                return "Audio/Video Remote Control Profile(AVRCP)";
            case "110F":
                return "Video Conferencing Profile";
            case "1110":
                return "Intercom Profile";
            case "1111":
                return "Fax Profile";
            case "1112":
                return "Headset Audio Gateway Profile";
            case "111E":
                return "Heads-Free Profile(HFP)";
            case "111F":
                return "Hands-Free Audio Gateway Profile(HFP)";
            case "1124":
                return "Human Interface Device Profile(HID)";
            case "1800":
                return "Generic Access Service";
            case "1801":
                return "Generic Attribute Profile";
            case "1808":
                return "Glucose Service";
            case "1809":
                return "Health Thermometer Service";
            case "180A":
                return "Device Information Service";
            case "180D":
                return "Heart Rate Service";
            case "180F":
                return "Battery Service";
            case "1810":
                return "Blood Pressure Service";
            case "1811":
                return "Alert Notification Service";
            case "1812":
                return "Human Interface Device (HID) Service";
            case "1814":
                return "Running Speed and Cadence Service";
            case "1816":
                return "Cycling Speed and Cadence Service";
            case "181A":
                return "Environmental Sensing Service";
            case "1820":
                return "Internet Protocol Support Service";
            case "1826":
                return "Fitness Machine Service";
            case "2A00":
                return "Device Name";
            case "2A01":
                return "Appearance";
            case "2A04":
                return "Peripheral Preferred Connection Parameters";
            case "2A05":
                return "RSSI Characteristic";
            case "2A19":
                return "Battery Level";
            case "2A1C":
                return "Temperature Measurement";
            case "2A23":
                return "System ID";
            case "2A24":
                return "Model Number String";
            case "2A25":
                return "Serial Number String";
            case "2A26":
                return "Firmware Revision String";
            case "2A27":
                return "Hardware Revision String";
            case "2A28":
                return "Software Revision String";
            case "2A29":
                return "Manufacturer Name String";
            case "2A37":
                return "Heart Rate Measurement";
            case "2A5B":
                return "Cycling Speed and Cadence Measurement";
            case "2A5C":
                return "Running Speed and Cadence Measurement";
            default:
                return "Unknown UUID";
        }
    }

    /**
     * 根据uuid获取对应的名称
     */
    public static String getDescriptorName(UUID uuid) {
        // No null check is needed: read16BitUUID returns an empty string for null, which falls to
        // "Unknown Descriptor".
        String uuidHex = read16BitUUID(uuid);
        uuidHex = uuidHex.replace("0x", "");
        switch (uuidHex) {
            case "2900":
                return "Characteristic Extended Properties";
            case "2901":
                return "Characteristic User Description";
            case "2902":
                return "Client Characteristic Configuration";
            case "2903":
                return "Server Characteristic Configuration";
            case "2904":
                return "Characteristic Presentation Format";
            case "2905":
                return "Characteristic Aggregate Format";
            default:
                return "Unknown Descriptor";
        }
    }

    /**
     * 将16比特的uuid转换为16进制字符串
     *
     * @param uuid UUID
     * @return 十六进制的UUID字符串
     */
    public static String read16BitUUID(UUID uuid) {
        if (uuid == null) return "";
        // The limit of 2 splits only at the first dash, so parts[0] is the first group and
        // parts[1] is the rest, compared as a whole to the base suffix.
        String[] parts = uuid.toString().split("-", 2);
        if (parts.length != 2) return uuid.toString();
        // Any UUID not built on the base suffix is returned as its full string instead of a short
        // form.
        if (!parts[1].equalsIgnoreCase(BASE_UUID_SUFFIX)) {
            return uuid.toString();
        }
        String value = parts[0];
        if (value.length() != 8) return uuid.toString();
        // Only the last four hex digits of the first group are kept and uppercased, e.g.
        // 0000180f-0000-1000-8000-00805f9b34fb gives "0x180F".
        return format("0x%s", value.substring(4).toUpperCase(Locale.getDefault()));
    }

    /**
     * 将32比特的uuid转换为16进制字符串
     *
     * @param uuid UUID
     * @return 十六进制的UUID字符串
     */
    public static String read32BitUUID(UUID uuid) {
        if (uuid == null) return "";
        String[] parts = uuid.toString().split("-", 2);
        if (parts.length != 2) return uuid.toString();
        if (!parts[1].equalsIgnoreCase(BASE_UUID_SUFFIX)) {
            return uuid.toString();
        }
        String value = parts[0];
        if (value.length() != 8) return uuid.toString();
        // The whole eight-digit first group is kept as it appears in the UUID string, without
        // uppercasing, e.g. "0x0000180f".
        return format("0x%s", value);
    }

    /**
     * 将16比特的uuid字符串转换为UUID
     *
     * @param uuid 16比特的uuid字符串
     * @return UUID
     */
    public static UUID to16BitUUID(String uuid) {
        // A null or empty input becomes "0000", giving the all-zero short form on the base suffix
        // instead of an exception.
        String str = uuid == null || uuid.isEmpty() ? "0000" : uuid;
        // "180F" becomes 0000180F-0000-1000-8000-00805F9B34FB; text that UUID.fromString cannot
        // parse makes it throw IllegalArgumentException.
        return UUID.fromString(format("0000%s-%s", str, BASE_UUID_SUFFIX));
    }

    /**
     * 将32比特的uuid字符串转换为UUID
     *
     * @param uuid 32比特的uuid字符串
     * @return UUID
     */
    public static UUID to32BitUUID(String uuid) {
        // A null or empty input becomes "00000000"; otherwise the string is used directly as the
        // first group of the UUID.
        String str = uuid == null || uuid.isEmpty() ? "00000000" : uuid;
        return UUID.fromString(format("%s-%s", str, BASE_UUID_SUFFIX));
    }

    /**
     * 将128比特的uuid字符串转换为UUID
     *
     * @param uuid 128比特的uuid字符串
     * @return UUID
     */
    public static UUID to128BitUUID(String uuid) {
        // The string must already be a full dashed UUID; null or malformed text makes
        // UUID.fromString throw.
        return UUID.fromString(uuid);
    }

    public static ParcelUuid toUUID(String uuid) {
        ParcelUuid parcelUuid;
        // uuid must not be null, since its length is read before any check; length 4 is taken as a
        // 16-bit short form and length 8 as a 32-bit one.
        switch (uuid.length()) {
            case 4:
                parcelUuid = new ParcelUuid(to16BitUUID(uuid));
                break;
            case 8:
                parcelUuid = new ParcelUuid(to32BitUUID(uuid));
                break;
            default:
                // Every other length is parsed as a full 128-bit UUID string.
                parcelUuid = new ParcelUuid(to128BitUUID(uuid));
        }
        return parcelUuid;
    }
}
