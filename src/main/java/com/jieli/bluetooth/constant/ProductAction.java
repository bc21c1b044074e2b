/*
 * Lists device action states as int codes: 0 unbinds, 1 unconnected, 2 connected, 3 connecting, 4
 * connectionless, and 15 means no classic Bluetooth support.
 */
package com.jieli.bluetooth.constant;

public class ProductAction {
    // 0 = 解绑
    public static final int DEVICE_ACTION_DISMISS = 0;
    // 1 = 未连接
    public static final int DEVICE_ACTION_UNCONNECTED = 1;
    // 2 = 已连接
    public static final int DEVICE_ACTION_CONNECTED = 2;
    // 3 = 正在连接
    public static final int DEVICE_ACTION_CONNECTING = 3;

    // 4 = 无连接
    public static final int DEVICE_ACTION_CONNECTIONLESS = 4;

    // 15 = 不支持经典蓝牙
    public static final int DEVICE_ACTION_NOT_SUPPORTED_BR_EDR = 15;
}
