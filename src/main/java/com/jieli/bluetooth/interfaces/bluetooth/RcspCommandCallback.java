package com.jieli.bluetooth.interfaces.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;

/**
 * rcsp 命令回调接口
 */
public interface RcspCommandCallback {

    /**
     * 获取到命令应答结果
     * @param device    对应的设备
     * @param command   应答的命令
     */
    void onCommandResponse(BluetoothDevice device, CommandBase command);

    /**
     * 获取到错误信息回调
     * @param device    对应的设备
     * @param error     错误信息
     */
    void onErrCode(BluetoothDevice device, BaseError error);

}
