package com.jieli.bluetooth.interfaces.rcsp.data;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.base.BaseError;

/**
 * description: 数据传输事件监听器
 */
public interface OnDataEventCallback {

    /**
     * 设备开始接收数据
     * @param device 当前连接设备
     * @param type 数据类型
     */
    void onBegin(BluetoothDevice device, int type);

    /**
     * 数据传输完毕
     * @param device 当前连接设备
     * @param type 数据类型
     * @param result 处理结果
     */
    void onStop(BluetoothDevice device, int type, byte[] result);

    /**
     * 数据传输错误回调
     * @param device 当前连接设备
     * @param error error
     */
    void onError(BluetoothDevice device, BaseError error);

    /**
     * 数据传输进度更新
     * @param device 当前连接设备
     * @param progress progress
     */
    void onProgress(BluetoothDevice device, float progress);
}
