/*
 * Callback for the browsing layer, covering Bluetooth connection changes, raw incoming data bytes,
 * device list updates, a play display flag, and the start, failure with an error code, or stop of
 * a file read.
 */
package com.jieli.filebrowse.interfaces;

import android.bluetooth.BluetoothDevice;

import com.jieli.filebrowse.bean.SDCardBean;

import java.util.List;

public interface OnFileBrowseCallback {
    /**
     * 蓝牙连接状态改变
     *
     * @param device     蓝牙设备
     * @param connection 连接状态
     */
    void onBluetoothConnectionChange(BluetoothDevice device, int connection);

    /**
     * 回调发送过来的数据
     *
     * @param data 数据
     */
    void onFileDataReceive(byte[] data);

    void onSdCardChange(List<SDCardBean> status);

    void onPlayCallback(boolean isShow);

    void onFileReadStart();

    void onFileReadFailed(int errCode);

    void onFileReadStop(boolean isSuccess);
}
