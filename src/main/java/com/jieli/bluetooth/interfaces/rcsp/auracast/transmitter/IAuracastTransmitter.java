package com.jieli.bluetooth.interfaces.rcsp.auracast.transmitter;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.auracast.transmitter.TransmitterSettings;
import com.jieli.bluetooth.bean.command.auracast.response.SetResult;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;

import java.util.List;

/**
 * Auracast的发射端功能相关操作的接口
 */
public interface IAuracastTransmitter {

    /**
     * 获取设备
     *
     * @return BluetoothDevice
     */
    BluetoothDevice getDevice();

    /**
     * 判断设备是否支持Auracast发射端功能
     *
     * @return true：支持 ; false ：不支持
     */
    boolean isSupportAuracastTransmitter();

    /**
     * 判断设备是否已被登陆
     *
     * @return true：已登陆 ; false ：未登陆
     */
    boolean isLogin();

    /**
     * 注册Auracast发射端事件回调
     *
     * @param callback Auracast发射端事件回调{@link OnAuracastTransmitterCallback}
     */
    void addOnAuracastTransmitterCallback(OnAuracastTransmitterCallback callback);

    /**
     * 取消注册Auracast发射端事件回调
     *
     * @param callback Auracast发射端事件回调{@link OnAuracastTransmitterCallback}
     */
    void removeOnAuracastTransmitterCallback(OnAuracastTransmitterCallback callback);

    /**
     * 设备登录请求
     *
     * @param pwd      登录密码
     * @param callback 登录操作回调{@link OnRcspActionCallback}
     */
    void login(String pwd, OnRcspActionCallback<Integer> callback);

    /**
     * 修改登录密码
     *
     * @param oldPwd   旧登录密码
     * @param newPwd   新登录密码
     * @param callback 修改密码操作回调{@link OnRcspActionCallback}
     */
    void modifyLoginPassword(String oldPwd, String newPwd, OnRcspActionCallback<Integer> callback);

    /**
     * 获取发射端设置
     *
     * @param types    设置的类型，如：{@link RCSPConstant#AURACAST_ALL_SETTINGS}
     * @param callback 发射端设置事件回调{@link OnRcspActionCallback}
     */
    void readConfiguration(int[] types, OnRcspActionCallback<TransmitterSettings> callback);

    /**
     * 设置发射端配置
     *
     * @param settings 需要配置的设置{@link TransmitterSettings}
     * @param callback 发射端配置结果回调{@link OnRcspActionCallback}
     */
    void setConfiguration(TransmitterSettings settings, OnRcspActionCallback<List<SetResult>> callback);

    /**
     * 获取发射端配置
     *
     * @return {@link TransmitterSettings}
     */
    TransmitterSettings getTransmitterSettings();

    /**
     * 重启设备
     *
     * @param callback 操作结果回调{@link OnRcspActionCallback}
     */
    void reboot(OnRcspActionCallback<Boolean> callback);

    /**
     * 关闭设备
     *
     * @param callback 操作结果回调{@link OnRcspActionCallback}
     */
    void shutdown(OnRcspActionCallback<Boolean> callback);

    /**
     * 重置设备
     *
     * @param callback 操作结果回调{@link OnRcspActionCallback}
     */
    void reset(OnRcspActionCallback<Boolean> callback);

    /**
     * 销毁，释放对象资源
     */
    void destroy();
}
