package com.jieli.bluetooth.interfaces.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.BleScanMessage;
import com.jieli.bluetooth.bean.base.BaseError;

/**
 * 蓝牙设备扫描监听器
 */
public interface OnBtDiscoveryListener {

    /**
     * 扫描状态改变
     * @param isScanning    是否正在扫描
     * @param devicesUpdate 是否有新设备
     */
    void onDiscoveryStatusChange(boolean isScanning, boolean devicesUpdate);

    /**
     * 扫描到设备后通知回调
     * @param device        设备对象
     * @param bleScanMessage        设备信息
     */
    void onDiscoveryDevice(BluetoothDevice device, BleScanMessage bleScanMessage);

    /**
     * 扫描出错通知回调
     * @param error     错误信息
     */
    void onDiscoveryError(BaseError error);

    /**
     * 显示产品相关信息
     * @param device        设备对象
     * @param bleScanMessage        设备信息
     */
    void onShowProductDialog(BluetoothDevice device, BleScanMessage bleScanMessage);

}
