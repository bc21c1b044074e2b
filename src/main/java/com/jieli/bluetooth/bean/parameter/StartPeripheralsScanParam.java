/*
 * Carries the timeout for starting a peripheral scan and encodes it with
 * CHexConver.shortToBigBytes as the parameter data. setTimeout returns this so calls can be
 * chained.
 */
package com.jieli.bluetooth.bean.parameter;

import com.jieli.bluetooth.bean.base.BaseParameter;
import com.jieli.bluetooth.utils.CHexConver;

/**
 * 设置周边设备扫描的超时时间
 */
public class StartPeripheralsScanParam extends BaseParameter {
    private short timeout;

    public StartPeripheralsScanParam(short timeout) {
        this.timeout = timeout;
    }

    @Override
    public byte[] getParamData() {
        // The short is passed on unchanged, with no range check, so zero or negative timeouts
        // reach the payload as they are.
        return CHexConver.shortToBigBytes(timeout);
    }

    public short getTimeout() {
        return timeout;
    }

    public StartPeripheralsScanParam setTimeout(short timeout) {
        this.timeout = timeout;
        return this;
    }

    @Override
    public String toString() {
        return "StartPeripheralsScanParam{" +
                "timeout=" + timeout +
                '}';
    }
}
