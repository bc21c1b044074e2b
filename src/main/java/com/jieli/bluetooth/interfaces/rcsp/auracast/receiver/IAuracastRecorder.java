package com.jieli.bluetooth.interfaces.rcsp.auracast.receiver;

import com.jieli.bluetooth.bean.auracast.AuracastBroadcast;
import com.jieli.bluetooth.bean.auracast.AuracastRecord;

import java.util.List;

/**
 * Auracast设备绑定记录相关操作的接口
 */
public interface IAuracastRecorder {

    /**
     * 添加记录
     *
     * @param record 记录对象{@link AuracastRecord}
     */
    void addAuracstRecord(AuracastRecord record);

    /**
     * 移除记录
     *
     * @param record 记录对象{@link AuracastRecord}
     */
    void removeAuracastRecord(AuracastRecord record);

    /**
     * 根据设备地址移除记录
     *
     * @param address 设备地址
     * @return 是否移除成功
     */
    boolean removeAuracastRecords(String address);

    /**
     * 清空所有记录
     */
    void clearRecords();

    /**
     * 根据设备地址获取记录
     *
     * @param address 设备地址
     * @return {@link List<AuracastRecord>}
     */
    List<AuracastRecord> getAuracastRecords(String address);

    /**
     * 根据设备地址和广播源查询记录
     *
     * @param address   设备地址
     * @param broadcast 广播源对象{@link AuracastBroadcast}
     * @return {@link AuracastRecord}
     */
    AuracastRecord findAuracastRecord(String address, AuracastBroadcast broadcast);

    /**
     * 注册Auracast接收端记录变更回调。
     *
     * @param listener 事件监听接口{@link OnAuracastRecordListener}
     */
    void addOnAuracastRecordListener(OnAuracastRecordListener listener);

    /**
     * 取消注册Auracast接收端记录变更回调
     *
     * @param listener 事件监听接口{@link OnAuracastRecordListener}
     */
    void removeOnAuracastRecordListener(OnAuracastRecordListener listener);
}
