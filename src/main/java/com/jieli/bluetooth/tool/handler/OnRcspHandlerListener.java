package com.jieli.bluetooth.tool.handler;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;

/**
 * 报文处理接口
 */
public interface OnRcspHandlerListener {

    /**
     * 接收到设备命令回调给监听者
     * @param device 蓝牙设备
     * @param command 命令
     */
    void onReceivedCommand(BluetoothDevice device, CommandBase command);

    /**
     * 报文操作错误
     * @param device 蓝牙设备
     * @param baseError 错误信息
     */
    void onError(BluetoothDevice device, BaseError baseError);
}
