package com.jieli.bluetooth.interfaces.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.BleScanMessage;
import com.jieli.bluetooth.bean.VoiceData;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;

/**
 * 蓝牙事件回调接口
 */
public interface IBluetoothEventListener {
    /**
     * 经典蓝牙适配器状态回调通知
     * @param enabled   蓝牙是否打开，true:已打开 false:被关闭
     * @param isHandle  改变是否由APP方引起
     */
    void onAdapterStatus(boolean enabled, boolean isHandle);

    /**
     * 扫描状态改变回调通知
     * @param isScanning    当前状态，true:扫描中 false:扫描停止
     * @param devicesUpdate ，true:有新设备 false:无新设备
     */
    void onDiscoveryStatus(boolean isScanning, boolean devicesUpdate);

    /**
     * 扫描过程中，发现新设备回调通知（支持BLE双模，即BLE设备同时属于经典蓝牙设备）
     * @param device        扫描到的设备
     * @param message       设备信息
     */
    void onDiscovery(BluetoothDevice device, BleScanMessage message);

    /**
     * 扫描过程中，发现新设备回调通知（仅支持BLE单模，随着连接方式的增加，打算废弃）
     * @param bluetoothDevice   扫描到的BLE设备
     */
    @Deprecated
    void onDiscovery(BluetoothDevice bluetoothDevice);

    /**
     * 连接状态回调通知
     * @param device        当前通道下的设备
     * @param status        当前连接状态
     */
    void onConnection(BluetoothDevice device, int status);

    /**
     * A2DP 服务状态改变回调通知
     * @param device    该服务改变源设备
     * @param status    改变状态码
     */
    void onA2dpStatus(BluetoothDevice device, int status);

    /**
     * HFP 服务状态改变回调通知
     * @param device    该服务改变源设备
     * @param status    改变状态码
     */
    void onHfpStatus(BluetoothDevice device, int status);

    /**
     * 配对状态回调通知
     * @param device    配对状态改变源设备
     * @param status    配对状态码
     */
    void onBondStatus(BluetoothDevice device, int status);

    /**
     * SPP通道状态改变回调通知
     * @param device            状态改变源设备
     * @param status            当前状态码
     */
    void onSppStatus(BluetoothDevice device, int status);

    /**
     * 蓝牙命令应答回调通知
     * @param bluetoothDevice   应答数据源
     * @param commandBase       应答的命令
     */
    void onDeviceResponse(BluetoothDevice bluetoothDevice, CommandBase commandBase);

    /**
     * 蓝牙命令回调通知
     * @param bluetoothDevice   命令源
     * @param commandBase       收到的命令
     */
    void onDeviceCommand(BluetoothDevice bluetoothDevice, CommandBase commandBase);

    /**
     * 蓝牙数据回调通知
     * @param device            数据源
     * @param data              数据
     */
    void onDeviceData(BluetoothDevice device, byte[] data);

    /**
     * 设备VAD Data回调通知
     * @param device            通知源
     * @param voiceData         收到的VAD Data数据
     */
    void onDeviceVoiceData(BluetoothDevice device, VoiceData voiceData);

    /**
     * 设备VAD Data回调通知
     * @param device    通知源
     * @param data      VAD Data数据
     */
    @Deprecated
    void onDeviceVoiceData(BluetoothDevice device, byte[] data);

    /**
     * VAD END事件回调通知
     * @param device    通知源
     */
    void onDeviceVadEnd(BluetoothDevice device);

    /**
     * 当前连接设备切换回调通知
     * @param device    当前连接的设备
     */
    void onSwitchConnectedDevice(BluetoothDevice device);


    /**
     * 错误信息回调通知
     * @param error     错误信息
     */
    void onError(BaseError error);

    /**
     * Ble 设备展示弹窗回调通知
     * @param device    连接的设备
     * @param message   弹出框地址
     */
    void onShowDialog(BluetoothDevice device, BleScanMessage message);

}
