package com.jieli.bluetooth.interfaces.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * This is the minimal link surface that IBluetoothManager extends. sendDataToDevice uses the SPP
 * channel by default, and getConnectedDevice has the same signature in IBluetoothOperation.
 */
public interface IBluetoothProxy {

    /**
     * 获取当前连接设备
     * @return 当前连接的设备
     */
    BluetoothDevice getConnectedDevice();

    /**
     * 通知蓝牙设备的连接状态
     * @param device    设备对象
     * @param status    连接状态
     */
    void notifyBtDeviceConnection(BluetoothDevice device, int status);

    /**
     * 通知接收到的设备数据
     * @param device    数据对应源设备
     * @param data      数据
     */
    void notifyReceiveDeviceData(BluetoothDevice device, byte[] data);


    /**
     * 判断设备是否连接
     * @param device    待判断的设备
     * @return boolean  连接结果
     */
    boolean isDeviceConnected(BluetoothDevice device);

    /**
     * 发送数据到设备，默认使用SPP通道
     * @param device 目标设备
     * @param data   待发送的数据
     * @return boolean 发送结果
     */
     boolean sendDataToDevice(BluetoothDevice device, byte[] data);

}
