package com.jieli.bluetooth.interfaces.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

import com.jieli.bluetooth.bean.base.BaseError;

/**
 * 蓝牙配对连接监听器
 */
public interface OnBtDevicePairListener {

    /**
     * 适配器状态回调接口
     * @param enabled   状态
     * @param handleByApp   是否由APP方改变所引起
     */
    void onAdapterStatus(boolean enabled, boolean handleByApp);

    /**
     * 蓝牙配对状态改变回调通知
     * @param device    被配对的设备
     * @param status    当前配对状态结果码
     */
    void onBtDeviceBond(BluetoothDevice device, int status);

    /**
     * Sapp获取设备UUID回调
     * @param device        设备
     * @param enableUuids   设备UUID列表
     */
    void onDeviceUuids(BluetoothDevice device, ParcelUuid[] enableUuids);

    /**
     * 配对连接出错回调通知
     * @param baseError     错误信息
     * @param device        出现错误事件的设备
     */
    void onPairError(BluetoothDevice device, BaseError baseError);
}
