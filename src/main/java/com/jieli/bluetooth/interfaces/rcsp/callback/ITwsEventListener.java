package com.jieli.bluetooth.interfaces.rcsp.callback;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.device.DevBroadcastMsg;
import com.jieli.bluetooth.bean.response.ADVInfoResponse;

/**
 * TWS事件监听器
 */
public interface ITwsEventListener {
    /**
     * 广播数据回调
     * @param device 设备
     * @param broadcastMsg 变更数据
     */
    void onDeviceBroadcast(BluetoothDevice device, DevBroadcastMsg broadcastMsg);

    /**
     * TWS界面状态变更回调
     * @param device 设备
     * @param onUI 隐藏或者显示
     */
    void onTwsStatusChange(BluetoothDevice device, boolean onUI);

    /**
     * 设备请求TWS操作回调
     * @param device 设备
     * @param op 操作
     */
    void onDeviceRequestOp(BluetoothDevice device, int op);

    /**
     * 设备设置信息回调
     *
     * @param device    设备
     * @param sceneType 场景类型
     * @param data      设置信息
     */
    void onDeviceSettingsInfo(BluetoothDevice device, int sceneType, ADVInfoResponse data);
}
