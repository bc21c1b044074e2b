// Stand-in for the JieLi SDK's BluetoothConstant (switches, UUIDs and labels), written from its callers.
package com.jieli.bluetooth.constant;

import android.bluetooth.BluetoothDevice;

import java.util.UUID;

import one.gelius.protocol.codec.JieLiRcsp;

public class BluetoothConstant {
    /** RCSP GATT service and characteristics, as one.gelius.protocol.codec.JieLiRcsp names them. */
    public static final UUID UUID_SERVICE = UUID.fromString(JieLiRcsp.SERVICE);
    public static final UUID UUID_WRITE = UUID.fromString(JieLiRcsp.WRITE);
    public static final UUID UUID_NOTIFICATION = UUID.fromString(JieLiRcsp.NOTIFY);
    public static final UUID UUID_CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_SPP = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

    /** The ten bands EqInfo uses when none are given. */
    public static final int[] DEFAULT_EQ_FREQS = {31, 62, 125, 250, 500, 1000, 2000, 4000, 8000, 16000};

    public static boolean IS_CHANGE_ACTIVITY_DEVICE = true;
    public static boolean ENABLE_AUTO_SEND_DATA = false;
    public static final int RETRY_TIMES = 3;
    /** Milliseconds. */
    public static final long HANDLE_DATA_TIME = 100;
    public static final long DEVICE_MAX_DURATION = 1000;

    public static String printProtocolType(int type) {
        switch (type) {
            case 0:
                return "BLE";
            case 1:
                return "SPP";
            case 2:
                return "GATT_OVER_BR_EDR";
            default:
                return "UNKNOWN(" + type + ")";
        }
    }

    public static String printBleTransport(int transport) {
        switch (transport) {
            case BluetoothDevice.TRANSPORT_AUTO:
                return "AUTO";
            case BluetoothDevice.TRANSPORT_BREDR:
                return "BR/EDR";
            case BluetoothDevice.TRANSPORT_LE:
                return "LE";
            default:
                return "UNKNOWN(" + transport + ")";
        }
    }

    public static String printPhyMask(int phyMask) {
        StringBuilder builder = new StringBuilder();
        if ((phyMask & BluetoothDevice.PHY_LE_1M_MASK) != 0) builder.append("LE_1M ");
        if ((phyMask & BluetoothDevice.PHY_LE_2M_MASK) != 0) builder.append("LE_2M ");
        if ((phyMask & BluetoothDevice.PHY_LE_CODED_MASK) != 0) builder.append("LE_CODED ");
        return builder.toString().trim();
    }
}
