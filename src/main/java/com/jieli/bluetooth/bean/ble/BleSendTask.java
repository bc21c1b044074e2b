/*
 * Describes one BLE write request: target device, service and characteristic UUIDs, payload bytes
 * and a status code that starts at -1 (not run). Equality and hash use the device and both UUIDs
 * but not the data or status, so two tasks aimed at the same characteristic with different
 * payloads are equal. Every field can be changed through chained setters, so changing a key field
 * also changes the task's equality and hash.
 */
package com.jieli.bluetooth.bean.ble;

import android.bluetooth.BluetoothDevice;

import java.util.Arrays;
import java.util.UUID;

/**
 * Bluetooth Le 发送任务对象
 */
public class BleSendTask {
    private BluetoothDevice mDevice;
    private UUID serviceUUID;
    private UUID characteristicUUID;
    private byte[] data;
    /**
     * -1 means the task has not run; other values are stored through setStatus.
     */
    private int status = -1; // -1:未执行

    public BleSendTask(BluetoothDevice device, UUID serviceUUID, UUID characteristicUUID,  byte[] data) {
        this.mDevice = device;
        this.serviceUUID = serviceUUID;
        this.characteristicUUID = characteristicUUID;
        this.data = data;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BleSendTask)) return false;
        BleSendTask task = (BleSendTask) o;
        // If this task's device or either UUID is null, it equals no task, not even itself.
        return mDevice != null
                && serviceUUID != null
                && characteristicUUID != null
                && mDevice.equals(task.getDevice())
                && serviceUUID.equals(task.getServiceUUID())
                && characteristicUUID.equals(task.getCharacteristicUUID());
    }

    public UUID getCharacteristicUUID() {
        return characteristicUUID;
    }

    public byte[] getData() {
        return data;
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    public UUID getServiceUUID() {
        return serviceUUID;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public int hashCode() {
        // Falls back to the identity hash when a key field is null, matching equals, which then
        // never returns true.
        if (mDevice == null || serviceUUID == null || characteristicUUID == null)
            return super.hashCode();
        return mDevice.hashCode() + serviceUUID.hashCode() + characteristicUUID.hashCode();
    }

    /**
     * 设置Characteristic UUID
     * @param characteristicUUID 要使用的Characteristic UUID
     * @return BleSendTask
     */
    public BleSendTask setCharacteristicUUID(UUID characteristicUUID) {
        this.characteristicUUID = characteristicUUID;
        return this;
    }

    public BleSendTask setData(byte[] data) {
        // Stores the array reference as given; no copy is made.
        this.data = data;
        return this;
    }

    public BleSendTask setDevice(BluetoothDevice device) {
        this.mDevice = device;
        return this;
    }

    /**
     * 设置Service UUID
     * @param serviceUUID 要使用的Service UUID
     * @return BleSendTask
     */
    public BleSendTask setServiceUUID(UUID serviceUUID) {
        this.serviceUUID = serviceUUID;
        return this;
    }

    public BleSendTask setStatus(int status) {
        this.status = status;
        return this;
    }

    @Override
    public String toString() {
        // Arrays.toString prints every byte of the payload.
        return "BleSendTask{" +
                "mDevice=" + mDevice +
                ", serviceUUID=" + serviceUUID +
                ", characteristicUUID=" + characteristicUUID +
                ", data=" + Arrays.toString(data) +
                ", status=" + status +
                '}';
    }
}
