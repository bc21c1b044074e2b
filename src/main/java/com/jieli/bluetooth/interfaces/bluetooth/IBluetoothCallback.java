package com.jieli.bluetooth.interfaces.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.os.ParcelUuid;

import java.util.List;
import java.util.UUID;

/**
 * 蓝牙操作回调
 */
public interface IBluetoothCallback extends IBluetoothEventListener {

    /**
     * 蓝牙服务发现回调通知
     * @param bluetoothDevice   发现服务的设备
     * @param status            发现服务结果码
     * @param list              发现的服务列表
     */
    void onBleServiceDiscovery(BluetoothDevice bluetoothDevice, int status, List<BluetoothGattService> list);

    /**
     * 蓝牙Notification状态改变回调通知
     * @param bluetoothDevice   收到通知的设备
     * @param serviceUUID       服务的UUID
     * @param characteristicUUID 属性UUID
     * @param isEnabled          是否开启
     */
    void onBleNotificationStatus(BluetoothDevice bluetoothDevice, UUID serviceUUID, UUID characteristicUUID, boolean isEnabled);

    /**
     * BLE设备MTU改变回调通知
     * @param bluetoothDevice   发现服务的设备
     * @param block             块大小 byte
     * @param status            改变状态结果码
     */
    void onBleDataBlockChanged(BluetoothDevice bluetoothDevice, int block, int status);

    /**
     * BLE写数据回调通知
     * @param bluetoothDevice   发送数据的目标设备
     * @param serviceUUID       服务的UUID
     * @param characteristicUUID  属性的UUID
     * @param data              发送的数据
     * @param status            发送结果码
     */
    void onBleWriteStatus(BluetoothDevice bluetoothDevice, UUID serviceUUID, UUID characteristicUUID, byte[] data, int status);

    /**
     * Ble连接通道状态改变回调通知
     * @param bluetoothDevice   状态改变源设备
     * @param status            状态变化码
     */
    void onBleConnection(BluetoothDevice bluetoothDevice, int status);

    /**
     * 蓝牙设备状态回调通知
     * @param bluetoothDevice   状态改变源设备
     * @param status            状态变化码
     */
    void onBtDeviceConnectStatus(BluetoothDevice bluetoothDevice, int status);

    /**
     * 蓝牙数据回调通知
     * @param remoteDevice      数据源设备
     * @param serviceUuid       通知源所属服务UUID
     * @param characteristicUuid    通知源属性UUID
     * @param bytes             原始数据
     */
    void onBleDataNotification(BluetoothDevice remoteDevice, UUID serviceUuid, UUID characteristicUuid, byte[] bytes);

    /**
     * BR/EDR 连接通道状态改变回调通知
     * @param bluetoothDevice   状态改变源设备
     * @param status            状态变化码
     */
    void onBrEdrConnection(BluetoothDevice bluetoothDevice, int status);

    /**
     * SPP数据回调通知
     * @param device            数据回调源设备
     * @param data              原始数据
     */
    void onSppDataNotification(BluetoothDevice device, byte[] data);

    /**
     * ble连接信息改变
     * @param gatt  设备GATT
     * @param interval  链接间隔   1.25ms单位
     * @param latency   连接延时   从机事件数
     * @param timeout   连接超时   10ms单位
     * @param status    更新状体
     */
    void onConnectionUpdated(BluetoothGatt gatt, int interval, int latency, int timeout, int status);

    /**
     * Sapp获取设备UUID回调
     * @param bluetoothDevice   设备
     * @param enableUuids       设备UUID列表
     */
    void onDeviceUuidsDiscovery(BluetoothDevice bluetoothDevice, ParcelUuid[] enableUuids);

}
