// Stand-in for the JieLi SDK's BluetoothUtil (adapter, device and label helpers), written from its callers.
package com.jieli.bluetooth.utils;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.ParcelUuid;

import com.jieli.bluetooth.bean.BluetoothOption;
import com.jieli.bluetooth.tool.DeviceAddrManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@SuppressLint("MissingPermission")
public class BluetoothUtil {
    private static final String TAG = "BluetoothUtil";
    private static final UUID UUID_A2DP_SINK = UUID.fromString("0000110b-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_HFP = UUID.fromString("0000111e-0000-1000-8000-00805f9b34fb");

    private static BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    public static boolean isBluetoothEnable() {
        BluetoothAdapter adapter = adapter();
        return adapter != null && adapter.isEnabled();
    }

    public static boolean enableBluetooth(Context context) {
        BluetoothAdapter adapter = adapter();
        try {
            return adapter != null && (adapter.isEnabled() || adapter.enable());
        } catch (SecurityException e) {
            return false;
        }
    }

    public static boolean disableBluetooth(Context context) {
        BluetoothAdapter adapter = adapter();
        try {
            return adapter != null && (!adapter.isEnabled() || adapter.disable());
        } catch (SecurityException e) {
            return false;
        }
    }

    public static boolean deviceEquals(BluetoothDevice device1, BluetoothDevice device2) {
        return device1 != null && device2 != null && device1.getAddress().equals(device2.getAddress());
    }

    public static BluetoothDevice getRemoteDevice(String address) {
        BluetoothAdapter adapter = adapter();
        if (adapter == null || !CHexConver.checkBluetoothAddress(address)) return null;
        return adapter.getRemoteDevice(address);
    }

    public static String getDeviceName(Context context, BluetoothDevice device) {
        if (device == null) return null;
        try {
            return device.getName();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static boolean deviceHasProfile(Context context, BluetoothDevice device, UUID uuid) {
        if (device == null || uuid == null) return false;
        try {
            ParcelUuid[] uuids = device.getUuids();
            if (uuids == null) return false;
            for (ParcelUuid parcelUuid : uuids) {
                if (uuid.equals(parcelUuid.getUuid())) return true;
            }
        } catch (SecurityException e) {
            JL_Log.w(TAG, "deviceHasProfile", e.toString());
        }
        return false;
    }

    public static boolean deviceHasA2dp(Context context, BluetoothDevice device) {
        return deviceHasProfile(context, device, UUID_A2DP_SINK);
    }

    public static boolean deviceHasHfp(Context context, BluetoothDevice device) {
        return deviceHasProfile(context, device, UUID_HFP);
    }

    public static List<BluetoothDevice> getPairedBLEDevices(Context context) {
        List<BluetoothDevice> list = new ArrayList<>();
        BluetoothAdapter adapter = adapter();
        if (adapter == null) return list;
        try {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE || device.getType() == BluetoothDevice.DEVICE_TYPE_DUAL) {
                    list.add(device);
                }
            }
        } catch (SecurityException e) {
            JL_Log.w(TAG, "getPairedBLEDevices", e.toString());
        }
        return list;
    }

    public static List<BluetoothDevice> getSystemConnectedBtDeviceList() {
        return getSystemConnectedBtDeviceList(null);
    }

    /**
     * Bonded devices the system reports as connected (BluetoothDevice.isConnected is hidden, so
     * it is called by reflection).
     */
    public static List<BluetoothDevice> getSystemConnectedBtDeviceList(Context context) {
        List<BluetoothDevice> list = new ArrayList<>();
        BluetoothAdapter adapter = adapter();
        if (adapter == null) return list;
        try {
            Method isConnected = BluetoothDevice.class.getMethod("isConnected");
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                if (Boolean.TRUE.equals(isConnected.invoke(device))) list.add(device);
            }
        } catch (Exception e) {
            JL_Log.w(TAG, "getSystemConnectedBtDeviceList", e.toString());
        }
        return list;
    }

    /**
     * The saved connect way of the device, else the configured priority (0: BLE, 1: SPP, 2: GATT
     * over BR/EDR).
     */
    public static int getDeviceProtocol(BluetoothOption option, BluetoothDevice device) {
        int way = -1;
        if (device != null && DeviceAddrManager.isInit()) {
            way = DeviceAddrManager.getInstance().getDeviceConnectWay(device.getAddress());
        }
        return way != -1 ? way : (option == null ? 0 : option.getPriority());
    }

    public static boolean isUseBle(BluetoothOption option, BluetoothDevice device) {
        return getDeviceProtocol(option, device) == 0;
    }

    /** BLE MTU kept within 20..509 bytes. */
    public static int formatBleMtu(int mtu) {
        return Math.max(20, Math.min(mtu, 509));
    }

    /** Clears the GATT cache of the device through the hidden BluetoothGatt.refresh(). */
    public static boolean refreshBleDeviceCache(Context context, BluetoothGatt gatt) {
        if (gatt == null) return false;
        try {
            Method refresh = gatt.getClass().getMethod("refresh");
            return Boolean.TRUE.equals(refresh.invoke(gatt));
        } catch (Exception e) {
            JL_Log.w(TAG, "refreshBleDeviceCache", e.toString());
            return false;
        }
    }

    public static void printBleGattServices(BluetoothDevice device, BluetoothGatt gatt, int status) {
        if (gatt == null) return;
        StringBuilder builder = new StringBuilder("device : " + printBtDeviceInfo(device) + ", status : " + status);
        for (BluetoothGattService service : gatt.getServices()) {
            builder.append("\nservice : ").append(service.getUuid());
        }
        JL_Log.d(TAG, "printBleGattServices", builder.toString());
    }

    public static String printBtDeviceInfo(BluetoothDevice device) {
        return printBtDeviceInfo(null, device, true);
    }

    public static String printBtDeviceInfo(Context context, BluetoothDevice device) {
        return printBtDeviceInfo(context, device, true);
    }

    public static String printBtDeviceInfo(Context context, BluetoothDevice device, boolean hasAddress) {
        if (device == null) return "null";
        String name = getDeviceName(context, device);
        return hasAddress ? "[" + name + ", " + device.getAddress() + "]" : "[" + name + "]";
    }

    /** The SDK's connection states: 0 disconnected, 1 connected, 2 failed, 3 connecting, 4 connected over RCSP. */
    public static String printConnectionState(int status) {
        switch (status) {
            case 0:
                return "DISCONNECT";
            case 1:
                return "CONNECTED";
            case 2:
                return "CONNECT_FAILED";
            case 3:
                return "CONNECTING";
            case 4:
                return "CONNECTED_RCSP";
            default:
                return "UNKNOWN(" + status + ")";
        }
    }

    /** android.bluetooth.BluetoothProfile connection states. */
    public static String printBtConnection(int state) {
        switch (state) {
            case 0:
                return "STATE_DISCONNECTED";
            case 1:
                return "STATE_CONNECTING";
            case 2:
                return "STATE_CONNECTED";
            case 3:
                return "STATE_DISCONNECTING";
            default:
                return "UNKNOWN(" + state + ")";
        }
    }

    public static String printResponseStatus(int status) {
        return "status : " + status;
    }

    public static byte[] addressCovertToByteArray(String address) {
        return CHexConver.addressCovertToByteArray(address);
    }

    public static String hexDataCovetToAddress(byte[] data) {
        return CHexConver.hexDataCovetToAddress(data);
    }
}
