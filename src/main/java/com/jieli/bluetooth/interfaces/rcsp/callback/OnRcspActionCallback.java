package com.jieli.bluetooth.interfaces.rcsp.callback;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.base.BaseError;

/**
 * 命令状态回调
 */
public interface OnRcspActionCallback<T> {
    /**
     * 成功
     * @param result 结果
     */
    void onSuccess(BluetoothDevice device, T result);

    /**
     * 失败
     * @param error 失败回调信息
     */
    void onError(BluetoothDevice device, BaseError error);
}
