package com.jieli.bluetooth.interfaces.rcsp.record;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.record.RecordState;

/**
 * 录音状态回调
 */
public interface OnRecordStateCallback {

    /**
     * 状态改变通知
     * @param device 设备
     * @param state 录音状态，{@link com.jieli.bluetooth.bean.record.RecordState}
     */
    void onStateChange(BluetoothDevice device, RecordState state);
}
