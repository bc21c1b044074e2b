/*
 * Holds the MTU value reported by an MTU-setting reply in realMtu. The constructor requires it,
 * and setRealMtu returns this so calls can be chained.
 */
package com.jieli.bluetooth.bean.response;

import com.jieli.bluetooth.bean.base.CommonResponse;

/**
 * 设置mtu回复类
 */
public class SettingsMtuResponse extends CommonResponse {
    private int realMtu;

    public SettingsMtuResponse(int realMtu) {
        this.realMtu = realMtu;
    }

    public int getRealMtu() {
        return realMtu;
    }

    public SettingsMtuResponse setRealMtu(int realMtu) {
        this.realMtu = realMtu;
        return this;
    }

    @Override
    public String toString() {
        return "SettingsMtuResponse{" +
                "realMtu=" + realMtu +
                '}';
    }
}
