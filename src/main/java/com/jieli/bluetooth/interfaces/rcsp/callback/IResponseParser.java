package com.jieli.bluetooth.interfaces.rcsp.callback;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.base.CommandBase;

/**
 * 回复命令解析接口
 */
public interface IResponseParser<T> {

    /**
     * 解析数据，返回一个泛型的结果
     *
     * @param device      设备信息
     * @param commandBase 用于解析的命令基类
     * @return 结果数据类型 T
     */
    T obtainResult(BluetoothDevice device, CommandBase commandBase);

    /**
     * 判断是否有结果，即是否解析成功
     *
     * @param device      设备信息
     * @param commandBase 被解析的命令基类
     * @return 结果状态码
     */
    int hasResult(BluetoothDevice device, CommandBase commandBase);
}
