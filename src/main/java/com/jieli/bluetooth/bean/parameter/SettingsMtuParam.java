/*
 * Wraps a fixed MTU value for an MTU-setting command and encodes it with CHexConver.int2byte2 as
 * the parameter data. The field is final, so the value cannot change after construction.
 */
package com.jieli.bluetooth.bean.parameter;

import com.jieli.bluetooth.bean.base.BaseParameter;
import com.jieli.bluetooth.utils.CHexConver;

/**
 * mtu参数
 */
public class SettingsMtuParam extends BaseParameter {
    private final int mtu;

    public SettingsMtuParam(int mtu) {
        this.mtu = mtu;
    }

    /**
     * 获取mtu
     */
    public int getMtu() {
        return mtu;
    }

    @Override
    public byte[] getParamData() {
        return CHexConver.int2byte2(mtu);
    }

    @Override
    public String toString() {
        return "SettingsMtuParam{" +
                "mtu=" + mtu +
                '}';
    }
}
