package com.jieli.bluetooth.interfaces.rcsp.setting;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.command.setting.PublicSettingsCmd;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;

/**
 * 提供同步设置的外部操作接口
 * 此接口提供设备中实现的公共设置命令(public setting command)及事件的API
 */
public interface ISettingFunction {

    /**
     * 设置公共设置命令
     *
     * @param device   设备
     * @param param    命令参数
     * @param callback 结果回调
     * @see PublicSettingsCmd.Param
     * @see PublicSettingsCmd.Response
     */
    void settingFunction(BluetoothDevice device, PublicSettingsCmd.Param param, OnRcspActionCallback<PublicSettingsCmd.Response> callback);

    /**
     * 添加公共设置功能监听
     * 公共设置功能监听器，用于监听设备通过固件(Firmware)传递上来的事件
     *
     * @param listener 监听实现
     */
    void addOnSettingFunctionListener(OnSettingFunctionListener listener);

    /**
     * 移除公共设置功能监听
     * 公共设置功能监听器，用于监听设备通过固件(Firmware)传递上来的事件
     *
     * @param listener 监听实现
     */
    void removeOnSettingFunctionListener(OnSettingFunctionListener listener);

}
