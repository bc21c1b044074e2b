package com.jieli.bluetooth.interfaces.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import com.jieli.bluetooth.bean.ble.BleCharacteristic;
import com.jieli.bluetooth.bean.ble.BleConnectParam;

import java.util.List;
import java.util.UUID;

/**
 * BLE channel operations. Because it extends IBluetoothBase, every implementation also supplies
 * getFunctionType, setBluetoothOption and destroy. isConnectedGattDevice and
 * isConnectedGattOverBrEdrDevice are separate checks, so callers must pick the one matching how
 * the link was opened. Both connectBLEDevice overloads return an int result code, while
 * disconnectBLEDevice and requestBleMtu return only a boolean. writeDataByBleAsync returns nothing
 * and reports the outcome through OnWriteDataCallback.onBleResult. writeDataByBleSync returns the
 * outcome directly. The async variant is therefore the only one where the caller must keep the
 * data array's meaning until the callback, because the callback hands the same data parameter
 * back.
 */
public interface IBluetoothBle extends IBluetoothBase {

    /**
     * 判断蓝牙设备是否重复连接
     * @param device        连接的蓝牙设备
     * @return  boolean     是否重复连接
     */
    boolean isConnectedBleDevice(BluetoothDevice device);


    /**
     * 返回蓝牙设备连接的Mtu
     * @param device  连接的设备
     * @return  MTU
     */
    int getBleMtu(BluetoothDevice device);

    /**
     * 添加BLE连接监听器
     * @param listener      监听器
     */
    void addOnBtBleListener(OnBtBleListener listener);

    /**
     * 移除BLE连接监听器
     * @param listener  监听器
     */
    void removeOnBtBleListener(OnBtBleListener listener);

    /**
     * 判断是否连接Ble设备
     * @param device    待连接的设备
     * @return 连接结果
     */
    boolean isConnectedGattOverBrEdrDevice(BluetoothDevice device);

    /**
     * 获取设备GATT操作
     * @param device    连接的设备
     * @return              gatt操作对象
     */
    BluetoothGatt getDeviceGatt(BluetoothDevice device);

    /**
     * 判断是否正在连接Ble设备
     * @return 是否连接中
     */
    boolean isBleConnecting();

    /**
     * 判断设备是否已经连接Ble Gatt操作服务
     * @param device        需要判断的设备
     * @return  boolean     连接结果
     */
    boolean isConnectedGattDevice(BluetoothDevice device);

    /**
     * 设置Ble连接的设备
     * @param device        连接的设备
     */
    void setConnectedBleDevice(BluetoothDevice device);

    /**
     * 连接BLE设备
     * @param device    待连接的设备
     * @return  result  连接结果
     */
    int connectBLEDevice(BluetoothDevice device);

    /**
     * 连接BLE设备
     * @param device    待连接的设备
     * @param param     连接参数
     * @return  result  连接结果
     */
    int connectBLEDevice(BluetoothDevice device, BleConnectParam param);

    /**
     * 断开设备的BLE连接
     * @param device        待断开的设备
     * @return  boolean     断开结果
     */
    boolean disconnectBLEDevice(BluetoothDevice device);

    /**
     * 请求 MTU
     * @return  boolean     请求结果
     */
    boolean requestBleMtu(BluetoothDevice device,int mtu);

    /**
     * 获取当前Ble连接设备
     * @return BluetoothDevice  当前连接的设备
     */
    BluetoothDevice getConnectedBleDevice();

    /**
     * 获取正在连接的设备
     * @return BluetoothDevice  连接的设备
     */
    BluetoothDevice getConnectingBleDevice();

    /**
     * 获取当前已连接的设备列表
     * @return  List<BluetoothDevice>   Ble设备列表
     */
    List<BluetoothDevice> getConnectedBleDevices();

    /**
     * Ble连接设备通知配置
     * @param gatt           连接的设备GATT
     * @param characteristic 属性
     * @return  result   结果
     */
    boolean enableBLEDeviceNotification(BluetoothGatt gatt, BleCharacteristic characteristic);

    /**
     * ble通道发送数据
     * @param device            设备
     * @param serviceUuid       服务的UUID
     * @param characteristicUuid  指令写特征的UUID
     * @param data              待发送的数据
     */
    void writeDataByBleAsync(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, byte[] data, OnWriteDataCallback cb);

    /**
     * ble同步通道发送数据
     * @param device            设备
     * @param serviceUuid       服务的uuid
     * @param characteristicUuid  指令写特征的UUID
     * @param data              待发送的数据
     */
    boolean writeDataByBleSync(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, byte[] data);


}
