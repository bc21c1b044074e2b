/*
 * Holds the three settings sent when speech starts: data format, frequency and sending way.
 * getParamData lays them out as three bytes in that order. Setters return this for chaining.
 */
package com.jieli.bluetooth.bean.parameter;

import com.jieli.bluetooth.bean.base.BaseParameter;

/**
 * 开始语音发送参数
 */
public class StartSpeechParam extends BaseParameter {
    private byte type;
    private byte freq;
    private byte way;

    /**
     * This constructor leaves every field at 0. The two-argument constructor instead sets way to
     * 1, so callers of this one must call setWay if they want way 1.
     */
    public StartSpeechParam() {

    }

    /**
     * 发送方式默认为1
     */
    public StartSpeechParam(byte type, byte freq) {
        this(type, freq, (byte) 1);
    }

    public StartSpeechParam(byte type, byte freq, byte way) {
        this.type = type;
        this.freq = freq;
        this.way = way;
    }

    /**
     * 获取语音的频率信息
     *
     * @return 频率
     */
    public byte getFreq() {
        return freq;
    }


    @Override
    public byte[] getParamData() {
        // The order type, freq, way is the payload layout; reordering these elements changes which
        // byte carries which setting.
        return new byte[]{type, freq, way};
    }

    /**
     * 获取语音的数据格式
     *
     * @return 语音数据格式
     */
    public byte getType() {
        return type;
    }

    /**
     * 获取发送方式
     *
     * @return 发送方式
     */
    public byte getWay() {
        return way;
    }

    /**
     * 设置语音频率
     *
     * @param freq 频率
     */
    public StartSpeechParam setFreq(byte freq) {
        this.freq = freq;
        return this;
    }

    /**
     * 设置语音的格式
     *
     * @param type 语音数据格式
     */
    public StartSpeechParam setType(byte type) {
        this.type = type;
        return this;
    }

    /**
     * 设置发送方式
     *
     * @param way 发送方式
     */
    public StartSpeechParam setWay(byte way) {
        this.way = way;
        return this;
    }

    @Override
    public String toString() {
        return "StartSpeechParam{" +
                "type=" + type +
                ", freq=" + freq +
                ", way=" + way +
                '}';
    }
}
