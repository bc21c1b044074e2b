package com.jieli.bluetooth.interfaces.rcsp.auracast.receiver;

import com.jieli.bluetooth.bean.auracast.AuracastRecord;

/**
 * Auracast设备绑定记录变更事件回调接口
 */
public interface OnAuracastRecordListener {

    /**
     * Auracast接收端记录变更回调
     *
     * @param option    记录操作选项 :添加/更新，移除，清空
     * @param record    记录对象{@link AuracastRecord}
     */
    void onRecordChange(int option, AuracastRecord record);
}
