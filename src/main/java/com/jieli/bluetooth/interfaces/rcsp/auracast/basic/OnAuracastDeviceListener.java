package com.jieli.bluetooth.interfaces.rcsp.auracast.basic;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.auracast.state.DeviceStateData;

/**
 * Auracast设备信息变更监听接口
 */
public interface OnAuracastDeviceListener {

    /**
     * 设备状态变更
     *
     * @param device 发生变更的设备
     * @param types  属性，如：{@link RCSPConstant#AURACAST_STATE_ALL}
     * @param state  设备状态信息
     */
    void onAuracstDeviceStateChange(BluetoothDevice device, int[] types, DeviceStateData state);
}
