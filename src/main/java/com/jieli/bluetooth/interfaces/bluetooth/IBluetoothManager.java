package com.jieli.bluetooth.interfaces.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.BluetoothOption;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.history.HistoryBluetoothDevice;
import com.jieli.bluetooth.interfaces.IActionCallback;
import com.jieli.bluetooth.interfaces.OnReconnectHistoryRecordListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙管理接口
 */
public interface IBluetoothManager extends IBluetoothProxy {

    /**
     * 配置开关变更接口
     * @param option 配置项
     */
    void configure(BluetoothOption option);

    /**
     * 获取配置项
     * @return BluetoothOption
     */
    BluetoothOption getBluetoothOption();


    /**
     * 返回实际的蓝牙地址
     * @param address   蓝牙地址
     * @return result   实际蓝牙地址
     */
    String getMappedDeviceAddress(String address);

    /**
     * 判断蓝牙地址是否匹配
     * @param address       蓝牙地址
     * @param otherAddress  另一个蓝牙地址
     * @return  boolean     匹配结果
     */
    boolean isMatchDevice(String address, String otherAddress);

    /**
     * 是否正在使用这个设备
     * @param device    设备
     * @return          是否被使用
     */
    boolean isUseBtDevice(BluetoothDevice device);

    /**
     * 设置当前连接设备
     * @param device    连接的设备
     */
    void switchConnectedDevice(BluetoothDevice device);

    /**
     * 打开或关闭手机蓝牙
     * @param enable    true:打开蓝牙，false:关闭蓝牙
     * @return boolean  设置结果
     */
    boolean openOrCloseBluetooth(boolean enable);

    /**
     * 是否已经开启手机蓝牙
     * @return  boolean 蓝牙是否开启
     */
    boolean isBluetoothEnabled();

    /**
     * 开始扫描设备
     * @param scanType  [0-2]   0: BLE 扫描，1: 经典蓝牙扫描，2: BLE、经典蓝牙扫描 scan by the specified ScanType
     * @return  result  扫描结果
     */
    int scan(int scanType);

    /**
     * 开始扫描设备
     * @param scanType  [0-2]   0: BLE 扫描，1: 经典蓝牙扫描，2: BLE、经典蓝牙扫描 scan by the specified ScanType
     * @param deviceType 扫描设备的类型 0: 扫描所有设备(默认) 1：扫描杰理的设备【0:私有广播格式设备，1: 公有广播格式设备】
     * @return  result  扫描结果
     */
    int scan(int scanType, int deviceType);

    /**
     * 停止扫描设备
     * @return  result  停止扫描结果
     */
    int stopScan();

    /**
     * 开始连接指定设备
     * @param bluetoothDevice 需要连接的蓝牙设备
     */
    void connect(BluetoothDevice bluetoothDevice);

    /**
     * spp、ble连接设备
     * @param proxy    1、蓝牙连接类型,目前传 BluetoothProfile.GATT_OVER_BREDR
     * @param bluetoothDevice 需要连接的蓝牙设备
     */
    void connect(BluetoothDevice bluetoothDevice, int proxy);

    /**
     * 断开服务
     */
    void disconnect();

    /**
     * 断开设备所有连接
     * @param bluetoothDevice 待断开的设备
     */
    void disconnect(BluetoothDevice bluetoothDevice);


    /**
     * 获取已经配对的设备列表
     * 未连接的不显示在该列表
     * @return  List<BluetoothDevice> 设备列表
     */
    List<BluetoothDevice> getConnectedDeviceList();

    /**
     * 添加事件监听器
     * @param listener 事件监听器
     * @return boolean 添加结果
     */
    boolean addEventListener(IBluetoothEventListener listener);

    /**
     * 移除事件监听器
     * @param listener 事件监听器
     * @return boolean 移除结果
     */
    boolean removeEventListener(IBluetoothEventListener listener);

    /**
     * 发送RCSP数据到设备
     * @param device            目标设备
     * @param command           待发送数据的命令
     * @param data              待发送的数据
     */
    void sendData(BluetoothDevice device, CommandBase command, byte[] data);

    /**
     * 发送RCSP数据到设备
     * @param command           待发送数据的命令
     * @param data              待发送的数据
     */
    @Deprecated
    void sendData(CommandBase command, byte[] data);

    /**
     * 发送命令到当前连接设备
     * @param device        目标设备
     * @param commandBase   待发送的命令
     */
    void sendCommandResponse(BluetoothDevice device, CommandBase commandBase);

    /**
     * 发送命令到当前连接设备
     * @param commandBase   待发送的命令
     */
    @Deprecated
    void sendCommandResponse(CommandBase commandBase);

    /**
     * 发送命令给设备，异步调用
     *
     * @param device          目标设备
     * @param command         命令
     * @param timeout         超时时间
     * @param commandCallback 回调
     */
    void sendCommandAsync(BluetoothDevice device, CommandBase command, int timeout, RcspCommandCallback commandCallback);

    /**
     * 发送命令给当前连接设备，异步调用
     * @param command           需要发送的命令
     * @param timeout           命令超时时间
     */
    @Deprecated
    void sendCommandAsync(CommandBase command, int timeout, CommandCallback commandCallback);

    /**
     * 同步配对设备的状态
     */
    void synchronizationBtDeviceStatus();

    /**
     * 取消配对
     * @param device 设备
     */
    int unPair(BluetoothDevice device);

    /**
     * 开始BR/EDR通道连接
     * @param device    连接设备
     */
    void startConnectByBreProfiles(BluetoothDevice device);

    /**
     * 通过BR/EDR通道断开设备
     * @param device 断开的设备
     * @return  boolean 连接结果
     */
    boolean disconnectByProfiles(BluetoothDevice device);

    /**
     * 判断设备是否通过BR/EDR通道连接成功
     * @param device 连接的设备
     * @return  boolean 连接结果
     */
    boolean isConnectedByProfile(BluetoothDevice device);

    /**
     * 快速恢复连接
     * 针对于经典蓝牙设备，APP端没有断开连接，然后退出APP，或者从设置页面回到APP进行的恢复链接行为
     */
    boolean fastConnect();

    /**
     * 根据历史记录重新回连设备
     * @param historyRecord 历史记录
     * @param timeout 超时时间(单位：毫秒)
     *                （当超时时间小于搜索设备所需的时长，会重新搜索时长为OnReconnectHistoryRecordListener.onNearBy传的参数time）
     *                （如果第一次搜索未搜索到设备，会多次搜索，直到超过设置的超时时间，称为一个组搜索的有效搜索时长）
     *                （超过超时时间，回调OnReconnectHistoryRecordListener.onTimeout）
     * @param listener 监听词条记录的状态
     */
    void reconnectHistoryBluetoothDevice(HistoryBluetoothDevice historyRecord,long timeout, OnReconnectHistoryRecordListener listener);

    /**
     * 是否在重连在蓝牙设备的过程中
     */
    boolean isReconnecting();

    /**
     * 停止根据历史记录重新回连设备的动作
     */
    boolean stopReconnect();

    /**
     * 获取历史记录列表
     * @return List<HistoryBluetoothDevice> 历史连接设备列表
     */
    List<HistoryBluetoothDevice> getHistoryBluetoothDeviceList();

    /**
     * 清空历史记录所有的记录
     */
    void clearHistoryDeviceRecord();

    /**
     * 删除历史记录中的记录
     * @param historyBluetoothDevice                删除的词条
     * @param actionCallback<HistoryBluetoothDevice>      删除的结果
     */
    void removeHistoryDevice(HistoryBluetoothDevice historyBluetoothDevice, IActionCallback<HistoryBluetoothDevice> actionCallback);

    /**
     * 获取搜索的结果
     * @return ArrayList<BluetoothDevice>
     */
    public ArrayList<BluetoothDevice> getFoundedBluetoothDevices();

    /**
     * 释放资源（退出APP时需要先调用此方法）
     */
    void destroy();
}
