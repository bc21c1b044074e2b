/*
 * Holds the MTU and delay value carried by a low-latency settings reply, with setters that return
 * the same instance so calls can be chained. Each constructor leads to the two-argument one, which
 * goes through setMtu, so the stored MTU has always passed through BluetoothUtil.formatBleMtu.
 */
package com.jieli.bluetooth.bean.response;

import com.jieli.bluetooth.bean.base.CommonResponse;
import com.jieli.bluetooth.utils.BluetoothUtil;

/**
 * 获取低延时相关参数
 */
public class GetLowLatencySettingsResponse extends CommonResponse {
    private int mtu = 20;
    private int delayMs = 50;

    /**
     * 构造方法
     */
    public GetLowLatencySettingsResponse() {
        // With no arguments the MTU is 20, and the next constructor adds a delay of 50.
        this(20);
    }

    /**
     * 构造方法
     * @param mtu  可用mtu
     */
    public GetLowLatencySettingsResponse(int mtu) {
        this(mtu, 50);
    }

    /**
     * 构造方法
     * @param mtu  可用mtu
     * @param delayMs 耳机广播间隔
     */
    public GetLowLatencySettingsResponse(int mtu, int delayMs) {
        setMtu(mtu);
        setDelayMs(delayMs);
    }

    public int getDelayMs() {
        return delayMs;
    }

    public int getMtu() {
        return mtu;
    }

    public GetLowLatencySettingsResponse setDelayMs(int delayMs) {
        this.delayMs = delayMs;
        return this;
    }

    public GetLowLatencySettingsResponse setMtu(int mtu) {
        // getMtu returns the value produced by formatBleMtu, not the raw argument.
        this.mtu = BluetoothUtil.formatBleMtu(mtu);
        return this;
    }

    @Override
    public String toString() {
        return "GetLowLatencySettingsResponse{" +
                "mtu=" + mtu +
                ", delayMs=" + delayMs +
                "} ";
    }
}
