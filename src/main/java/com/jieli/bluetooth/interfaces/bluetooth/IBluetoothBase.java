package com.jieli.bluetooth.interfaces.bluetooth;

import com.jieli.bluetooth.bean.BluetoothOption;

/**
 * 蓝牙事件基础类
 */
public interface IBluetoothBase {

    /**
     * 获取功能类型
     * @return 功能类型
     */
    String getFunctionType();

    /**
     * 设置配置项
     * @param option 配置项
     */
    void setBluetoothOption(BluetoothOption option);

    /**
     * 销毁
     */
    void destroy();
}
