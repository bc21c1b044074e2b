/*
 * Pairs a Bluetooth device with a byte array, on a DataInfo built with 1 where SendDataInfo uses
 * 0. toString prints the bytes in hex.
 */
package com.jieli.bluetooth.bean.data;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.utils.CHexConver;

public class ReceivedDataInfo extends DataInfo {

    private final BluetoothDevice device;
    private final byte[] data;

    public ReceivedDataInfo(BluetoothDevice device, byte[] data) {
        super(1);
        this.device = device;
        // The array is kept by reference, so later changes by the caller show through getData.
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    @Override
    public String toString() {
        return "ReceivedDataInfo{" +
                "device=" + device +
                ", data=" + CHexConver.byte2HexStr(data) +
                '}';
    }
}
