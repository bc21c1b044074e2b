package com.jieli.bluetooth.interfaces.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.util.UUID;

/**
 * 蓝牙通道连接监听器接口
 */
public interface OnBtSppListener {

    /**
     * 蓝牙数据通知回调
     * @param device            通知源
     * @param serviceUUID       服务的UUID
     * @param data              数据
     */
    void onSppDataNotify(BluetoothDevice device, UUID serviceUUID, byte[] data);

    /**
     * 蓝牙状态切换回调通知接口
     * @param device    当前切换到的设备
     */
    void onSwitchSppDevice(BluetoothDevice device);

    /**
     * 蓝牙连接状态回调通知接口
     * @param device    设备对象
     * @param status    连接状态
     */
    void onSppConnection(BluetoothDevice device, int status);
}
