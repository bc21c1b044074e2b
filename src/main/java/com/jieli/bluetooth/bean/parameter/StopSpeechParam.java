/*
 * Carries a single stop-reason byte for ending speech sending, and sends it as one byte of
 * parameter data.
 */
package com.jieli.bluetooth.bean.parameter;

import com.jieli.bluetooth.bean.base.BaseParameter;

/**
 * 停止语音发送数据参数
 */
public class StopSpeechParam extends BaseParameter {
    /**
     * No constructor sets this field, so reason stays 0 until setReason is called.
     */
    private byte reason;

    @Override
    public byte[] getParamData() {
        return new byte[]{reason};
    }

    /**
     * 获取停止原因
     */
    public byte getReason() {
        return reason;
    }

    /**
     * 设置停止原因
     *
     * @param reason 停止原因
     */
    public StopSpeechParam setReason(byte reason) {
        this.reason = reason;
        return this;
    }

    @Override
    public String toString() {
        return "StopSpeechParam{" +
                "reason=" + reason +
                '}';
    }
}
