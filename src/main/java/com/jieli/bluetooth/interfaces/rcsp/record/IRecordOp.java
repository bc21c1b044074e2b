package com.jieli.bluetooth.interfaces.rcsp.record;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.record.RecordParam;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;

/**
 * 录音操作接口
 */
public interface IRecordOp {

    /**
     * 开始录音
     * @param device 设备
     * @param params RecordParam
     * @param callback Callback
     */
    void startRecord(BluetoothDevice device, RecordParam params, OnRcspActionCallback<Boolean> callback);

    /**
     * 停止录音
     * @param device 设备
     * @param type 录音类型
     * @param callback Callback
     */
    void stopRecord(BluetoothDevice device, int type, OnRcspActionCallback<Boolean> callback);

    /**
     * 是否正在录音
     * @param device 设备
     * @return boolean
     */
    boolean isRecording(BluetoothDevice device);

    /**
     * 添加录音状态回调
     * @param callback OnRecordStateCallback
     */
    void addOnRecordStateCallback(OnRecordStateCallback callback);

    /**
     * 移除录音状态回调
     * @param callback OnRecordStateCallback
     */
    void removeOnRecordStateCallback(OnRecordStateCallback callback);
}
