package com.jieli.bluetooth.interfaces.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import com.jieli.bluetooth.bean.BluetoothOption;
import com.jieli.bluetooth.bean.history.HistoryBluetoothDevice;
import com.jieli.bluetooth.interfaces.IActionCallback;
import com.jieli.bluetooth.interfaces.OnReconnectHistoryRecordListener;

import java.util.List;
import java.util.UUID;

public interface IBluetoothOperation extends IBluetoothDiscovery, IBluetoothPair, IBluetoothBrEdr, IBluetoothBle, IBluetoothSpp {

    /**
     * 快速恢复连接
     * 针对于经典蓝牙设备，APP端没有断开连接，然后退出APP，或者从设置页面回到APP进行的恢复链接行为
     */
    boolean fastConnect();

    /**
     * 判断设备是否支持杰理的自定义的RCSP协议传输
     * @param device     设备信息
     * @return boolean  是否支持
     */
    boolean checkDeviceIsCertify(BluetoothDevice device);

    /**
     * 同步配对设备的状态
     */
    void synchronizationBtDeviceStatus();

    /**
     * 获取配置
     * @return 配置
     */
    BluetoothOption getBluetoothOption();

    /**
     * 获取连接的蓝牙Gatt对象
     * @return  gatt对象
     */
    BluetoothGatt getConnectedBluetoothGatt();

    /**
     * 添加蓝牙回调监听
     * @param callback  回调监听
     * @return boolean  添加结果
     */
    boolean registerBluetoothCallback(IBluetoothCallback callback);

    /**
     * 取消蓝牙事件回调监听
     * @param callback  回调监听
     * @return  boolean 取消结果
     */
    boolean unregisterBluetoothCallback(IBluetoothCallback callback);

    /**
     * 获取连接的设备信息（连接后可通过此方法返回已连接的蓝牙设备）
     * @return 已连接的设备信息
     */
    BluetoothDevice getConnectedDevice();

    /**
     * 获取连接中的设备信息
     * 收到蓝牙设备连接前，通过此方法返回即将连接是蓝牙设备信息，若收到蓝牙连接回调，则通过getConnectedDevice获取已连接设备信息
     * @return 连接中的设备信息
     */
    BluetoothDevice getConnectingDevice();

    /**
     * 设置当前连接的设备
     * @param device    连接设备
     */
    void setConnectedDevice(BluetoothDevice device);


    /**
     * 向蓝牙设备写入数据（BLE通道）
     * @param device             目标设备
     * @param serviceUUID        服务UUID
     * @param characteristicUUID 写入特征值的UUID
     * @param data               数据
     * @return boolean  写入结果
     */
    boolean writeDataToBLEDevice(BluetoothDevice device, UUID serviceUUID, UUID characteristicUUID, byte[] data);

    /**
     * 获取设备的GATT服务
     * @param device    连接的设备
     * @return          设备所属Gatt服务
     */
    @Override
    BluetoothGatt getDeviceGatt(BluetoothDevice device);

    /**
     * 判断当前设备是否已连接蓝牙
     * @param device    被判断的设备
     * @return  boolean 连接结果
     */
    boolean isConnectedDevice(BluetoothDevice device);

    /**
     * 判断是否连接Ble设备
     * @param device    待连接的设备
     * @return 连接结果
     */
    boolean isConnectedBLEDevice(BluetoothDevice device);

    /**
     * 获取当前已连接的蓝牙设备列表
     * @return  device list
     */
    List<BluetoothDevice> getConnectedDeviceList();

    /**
     * 获取当前BR/EDR连接的设备列表
     * @return  device list
     */
    List<android.bluetooth.BluetoothDevice> getDevicesConnectedByProfile();

    /**
     * 获取当前Spp连接的设备列表
     * @return  device list
     */
    List<android.bluetooth.BluetoothDevice> getConnectedSppList();

    /**
     * 获取当前Ble连接的设备列表
     * @return  device list
     */
    List<android.bluetooth.BluetoothDevice> getPairedBLEDevices();

    /**
     * 判断是否正在连接设备
     * @return  result  连接结果
     */
    boolean isConnecting();

    /**
     * 检查是否连接ble设备
     */
    void checkBleIsConnected();



    /**
     * 连接蓝牙设备
     * @param device           待连接的设备
     * @return                 连接结果
     */
    int connectBtDevice(BluetoothDevice device);

    /**
     * 连接蓝牙设备
     * @param device           待连接的设备
     * @param connectMask      连接方式
     * @return                 连接结果
     */
    int connectBtDevice(BluetoothDevice device, int connectMask);


    /**
     * timeout is in milliseconds. If it is shorter than one search, the search still runs for the
     * time given to OnReconnectHistoryRecordListener.onNearBy. If a search finds nothing,
     * searching repeats until timeout has elapsed, and then onTimeout is called. isReconnecting
     * reports this process and stopReconnect ends it.
     */
    void reconnectHistoryBluetoothDevice(HistoryBluetoothDevice historyRecord, long timeout, OnReconnectHistoryRecordListener listener);

    /**
     * 是否在重连在蓝牙设备的过程中
     */
    boolean isReconnecting();

    /**
     * 停止根据历史记录重新回连设备的动作
     */
    boolean stopReconnect();

    /**
     * 根据蓝牙设备对象返回历史记录的词条
     * @param address 蓝牙设备地址
     */
    HistoryBluetoothDevice findHistoryBluetoothDevice(String address);

    /**
     * 删除历史记录中的记录
     * @param historyBluetoothDevice                删除的词条
     * @param actionCallback<HistoryBluetoothDevice>      删除的结果
     */
    void removeHistoryDevice(HistoryBluetoothDevice historyBluetoothDevice, IActionCallback<HistoryBluetoothDevice> actionCallback);
    /**
     * 根据设备的蓝牙地址返回对应的设备实例
     * @param address  传入设备的蓝牙地址
     */
    BluetoothDevice getRemoteDevice(String address);

    /**
     * 同步历史记录中的状态
     */
    void syncHistoryBtDeviceRecord();

    /**
     * 开始BR/EDR通道连接
     * @param device    连接设备
     */
    int startConnectByBreProfiles(BluetoothDevice device);

    /**
     * 断开BR/EDR通道设备
     * @param device    连接设备
     */
    void disconnectBtDevice(BluetoothDevice device);

    /**
     * 获取缓存的BR/EDR设备
     * @return  BR/EDR设备
     */
    BluetoothDevice getCacheEdrDevice(BluetoothDevice device);

    /**
     * 判断设备是否有A2DP服务
     * @param device    判断的设备
     * @return          判断结果
     */
    boolean deviceHasA2dp(BluetoothDevice device);

    /**
     * 判断设备是否有HFP服务
     * @param device    判断的设备
     * @return          判断结果
     */
    boolean deviceHasHfp(BluetoothDevice device);


    /**
     * 返回蓝牙开关状态
     * @return boolean. true表示已开启
     */
    boolean isBluetoothEnabled();

    /**
     * 关闭蓝牙适配器
     *
     * @return 是否成功设置
     */
    boolean disableBluetooth();

    /**
     * 开启蓝牙适配器
     *
     * @return 是否成功设置
     */
    boolean enableBluetooth();

    /**
     * 释放资源，当想从相应的context移除这个管理器时，需要调用此方法
     */
    @Override
    void destroy();

}
