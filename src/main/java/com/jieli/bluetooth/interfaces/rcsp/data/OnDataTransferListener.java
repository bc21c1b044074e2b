package com.jieli.bluetooth.interfaces.rcsp.data;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.base.BaseError;

/**
 * 大数据传输数据接收监听
 */
public interface OnDataTransferListener {
    /**
     * 接收数据结果回调
     * @param device 设备
     * @param cmdId CMD ID
     * @param data RespData
     */
    void onReceiveData(BluetoothDevice device, int cmdId, byte[] data);

    /**
     * 错误回调
     * @param device 设备
     * @param error error
     */
    void onError(BluetoothDevice device, BaseError error);
}
