package com.jieli.bluetooth.interfaces.rcsp.auracast.receiver;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.auracast.AuracastBroadcast;
import com.jieli.bluetooth.bean.auracast.ScanOption;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;

import java.util.List;

/**
 * Auracast的接收端功能相关操作的接口
 */
public interface IAuracastReceiver extends IAuracastRecorder {

    /**
     * 获取设备
     *
     * @return BluetoothDevice
     */
    BluetoothDevice getDevice();

    /**
     * 判断设备是否支持Auracast接收端功能
     *
     * @return true：支持 ; false ：不支持
     */
    boolean isSupportAuracastReceiver();

    /**
     * 注册Auracast接收端事件回调。一般用于单个事件回调场景
     *
     * @param callback Auracast接收端事件回调{@link OnAuracastReceiverCallback}
     */
    void addAuracastReceiverCallback(AuracastReceiverCallback callback);

    /**
     * 取消注册Auracast接收端事件回调
     *
     * @param callback Auracast接收端事件回调{@link OnAuracastReceiverCallback}
     */
    void removeAuracastReceiverCallback(AuracastReceiverCallback callback);

    /**
     * 判断搜索状态为扫描中
     *
     * @return true：扫描中 ; false ：未扫描
     */
    boolean isScanning();

    /**
     * 检测搜索状态
     *
     * @param callback 结果回调{@link OnRcspActionCallback}
     */
    void checkScanStatus(OnRcspActionCallback<Boolean> callback);

    /**
     * 开始扫描Auracast广播
     *
     * @param option   配置的扫描选项{@link ScanOption}
     * @param callback 操作结果回调{@link OnRcspActionCallback}
     */
    void startScan(ScanOption option, OnRcspActionCallback<Integer> callback);

    /**
     * 停止扫描Auracast广播
     *
     * @param callback 操作结果回调{@link OnRcspActionCallback}
     */
    void stopScan(OnRcspActionCallback<Boolean> callback);

    /**
     * 获取当前发现的所有广播列表
     *
     * @return 所有广播源
     */
    List<AuracastBroadcast> getDiscoveredBroadcast();

    /**
     * 发送添加选择的广播源消息给设备
     *
     * @param broadcast 被选择的广播源
     * @param callback  添加结果回调{@link OnRcspActionCallback}
     */
    void addSource(AuracastBroadcast broadcast, OnRcspActionCallback<Boolean> callback);

    /**
     * 移除当前监听的广播
     *
     * @param callback 操作结果事件回调{@link OnRcspActionCallback}
     */
    void removeSource(OnRcspActionCallback<Boolean> callback);

    /**
     * 获取当前操作的广播，即添加选择后设备返回的广播
     *
     * @return 当前设备操作的广播对象
     */
    AuracastBroadcast getOperationBroadcast();

    /**
     * 获取当前正在监听的广播
     *
     * @return 当前监听的广播对象源
     */
    AuracastBroadcast getListeningBroadcast();

    /**
     * 主动向设备发起请求，获取当前监听中的广播
     *
     * @param callback 广播对象回调{@link OnRcspActionCallback}
     */
    void requestListeningSource(OnRcspActionCallback<AuracastBroadcast> callback);

    /**
     * 销毁，释放对象资源
     */
    void destroy();
}
