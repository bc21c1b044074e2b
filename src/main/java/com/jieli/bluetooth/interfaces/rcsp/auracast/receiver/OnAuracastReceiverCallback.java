package com.jieli.bluetooth.interfaces.rcsp.auracast.receiver;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.auracast.AuracastBroadcast;

/**
 * Auracast接收端事件回调接口
 */
public interface OnAuracastReceiverCallback extends OnAuracastRecordListener {

    /**
     * 发起（开始）搜索Auracast结果回调
     * @param error 搜索结果， {@link RCSPConstant.ScanResult#SCAN_RESULT_SUCCESS} : 成功开始 ；
     *             {@link RCSPConstant.ScanResult#SCAN_RESULT_ALREADY_SCANNING} ： 已经开始扫描 ；
     *             {@link RCSPConstant.ScanResult#SCAN_RESULT_FAIL} ： 扫描失败
     *             {@link com.jieli.bluetooth.constant.RcspErrorCode} : 其它命令失败结果
     */
    void onSearchStarted(int error);

    /**
     * 发现Auracast设备事件回调，该回调可能被多次调用
     * @param broadcast 发现的广播源信道
     */
    void onBroadcastFound(AuracastBroadcast broadcast);

    /**
     * 停止搜索Auracast结果回调
     * @param error 搜索结果， {@link RCSPConstant.ScanResult#SCAN_RESULT_SUCCESS} : 停止成功 ；
     *             {@link com.jieli.bluetooth.constant.RcspErrorCode} : 其它命令失败结果
     */
    void onSearchStopped(int error);

    /**
     * 广播状态变化事件回调
     * @param address 发起广播状态变化的时钟源设备
     * @param broadcast 广播源对象{@link AuracastBroadcast}
     */
    void onBroadcastState(BluetoothDevice address, AuracastBroadcast broadcast);
}
