package com.jieli.bluetooth.interfaces.rcsp.auracast.transmitter;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.auracast.transmitter.TransmitterSettings;

/**
 * Auracast发射端事件回调接口
 */
public interface OnAuracastTransmitterCallback {

    /**
     * 设备登录变更回调
     *
     * @param device  BluetoothDevice
     * @param isLogin 是否登录
     */
    void onLoginChange(BluetoothDevice device, boolean isLogin);

    /**
     * 发射端需要设置的配置
     *
     * @param device   BluetoothDevice
     * @param types      设置的类型，如：{@link RCSPConstant#AURACAST_ALL_SETTINGS}
     * @param settings 发射端配置
     */
    void onTransmitterSettings(BluetoothDevice device, int[] types, TransmitterSettings settings);
}
