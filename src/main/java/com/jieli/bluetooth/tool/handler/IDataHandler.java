package com.jieli.bluetooth.tool.handler;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.base.BasePacket;
import com.jieli.bluetooth.bean.data.ReceivedDataInfo;
import com.jieli.bluetooth.bean.data.SendDataInfo;

import java.util.ArrayList;

/**
 * 数据处理接口
 */
public interface IDataHandler {

    /**
     * 添加接收到的数据
     * @param dataInfo 设备数据
     */
    void addRecvData(ReceivedDataInfo dataInfo);

    /**
     * 添加带发送的数据
     * @param dataInfo 设备数据
     */
    void addSendData(SendDataInfo dataInfo);

    /**
     * 从数据中查找数据包及其数据
     * @param device 蓝牙设备
     * @param data 原始数据
     * @return 数据包列表
     */
    ArrayList<BasePacket> findPacketData(BluetoothDevice device, byte[] data);

    /**
     * 释放数据处理器
     */
    void release();
}
