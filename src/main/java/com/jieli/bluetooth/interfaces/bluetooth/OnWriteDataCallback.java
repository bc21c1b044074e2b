package com.jieli.bluetooth.interfaces.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.util.UUID;

/**
 * ble写数回调接口
 */
public interface OnWriteDataCallback {
    /**
     * ble通道发送数据结果回调
     * @param result            是否写成功
     * @param device            设备
     * @param serviceUuid       服务的UUID
     * @param characteristicUuid  指令写特征的UUID
     * @param data              待发送的数据
     */
    void onBleResult(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, boolean result, byte[] data);
}
