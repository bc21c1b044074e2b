package com.jieli.bluetooth.interfaces.rcsp.auracast.basic;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.auracast.state.DeviceStateData;
import com.jieli.bluetooth.impl.rcsp.RcspOpImpl;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;

/**
 * Auracast设备状态信息相关操作的接口
 */
public interface IAuracastDevice {

    /**
     * 获取设备相关操作实现类
     *
     * @return RcspOpImpl
     */
    RcspOpImpl getRcspOp();

    /**
     * 获取设备
     *
     * @return BluetoothDevice
     */
    BluetoothDevice getDevice();

    /**
     * 获取设备状态数据
     *
     * @return DeviceStateData
     */
    DeviceStateData getDeviceState();

    /**
     * 是否支持Auracast对应功能
     *
     * @return true：支持 ; false ：不支持
     */
    boolean isSupportAuracast();

    /**
     * 注册设备信息变更回调
     *
     * @param listener 设备信息变更事件监听{@link OnAuracastDeviceListener}
     */
    void addOnAuracastDeviceListener(OnAuracastDeviceListener listener);

    /**
     * 取消注册设备信息变更回调
     *
     * @param listener 设备信息变更事件监听{@link OnAuracastDeviceListener}
     */
    void removeOnAuracastDeviceListener(OnAuracastDeviceListener listener);

    /**
     * 获取设备工作状态
     *
     * @param types    状态类型,如:RCSPConstant.AURACAST_STATE_ALL
     * @param callback 设备状态数据回调{@link OnRcspActionCallback}
     */
    void readDeviceStatus(int[] types, OnRcspActionCallback<DeviceStateData> callback);

    /**
     * 销毁，释放对象资源
     */
    void destroy();
}
