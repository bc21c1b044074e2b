/*
 * Holds one operation code for a device notify-advertising-info command and sends it as a single
 * byte of parameter data; setOp returns this so calls can be chained.
 */
package com.jieli.bluetooth.bean.parameter;

import com.jieli.bluetooth.bean.base.BaseParameter;

/**
 * 设置设备广播信息通知参数
 */
public class SetDeviceNotifyAdvInfoParam extends BaseParameter {
    private int op;

    public SetDeviceNotifyAdvInfoParam(int op) {
        this.op = op;
    }

    /**
     * 获取操作方式
     *
     * @return 操作方式
     */
    public int getOp() {
        return op;
    }

    /**
     * 设置操作方式
     *
     * @param op 操作方式
     */
    public SetDeviceNotifyAdvInfoParam setOp(int op) {
        this.op = op;
        return this;
    }

    @Override
    public byte[] getParamData() {
        // The cast keeps only the low 8 bits, so an op of 0x101 is sent as 0x01.
        return new byte[]{(byte) op};
    }

    @Override
    public String toString() {
        return "SetDeviceNotifyAdvInfoParam{" +
                "op=" + op +
                "} ";
    }
}
