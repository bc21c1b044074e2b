package com.jieli.bluetooth.interfaces.rcsp.setting;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.settings.SettingData;
import com.jieli.bluetooth.bean.settings.v0.SettingFunction;

/**
 * 公共设置功能监听
 * 公共设置功能监听器，用于监听设备通过固件(Firmware)传递上来的事件
 */
public interface OnSettingFunctionListener {
    /**
     * 设备主动传递请求监听
     *
     * @param device   设备
     * @param function 功能数据
     */
    void onSettingFunction(BluetoothDevice device, SettingFunction function);

    /**
     * 命令回调监听
     *
     * @param device 设备
     * @param data   数据
     */
    void onSettingData(BluetoothDevice device, SettingData data);
}
