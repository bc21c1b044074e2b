package com.jieli.bluetooth.interfaces.rcsp.charging_case;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.charging_case.ChargingCaseInfo;
import com.jieli.bluetooth.bean.settings.v0.SettingFunction;

/**
 * 充电仓监听
 */
public interface OnChargingCaseListener {
    /**
     * 初始化充电仓功能结果回调
     * @param device 充电仓设备
     * @param reason 失败原因
     */
    void onInit(BluetoothDevice device, int reason);
    /**
     * 充电仓事件通知
     * @param device 充电仓设备
     * @param event SettingFunction
     */
    void onChargingCaseEvent(BluetoothDevice device, SettingFunction event);

    /**
     * 充电仓信息变更回调
     * @param device 充电仓设备
     * @param type 信息类型
     * @param info 新信息
     */
    void onChargingCaseInfoChange(BluetoothDevice device, int type, ChargingCaseInfo info);
}
