// Stand-in for the JieLi SDK's DynamicLimiterParam (the dynamic limiter settings, kept as the bytes sent), written from its callers.
package com.jieli.bluetooth.bean.device.eq;

public class DynamicLimiterParam {
    private byte[] data;

    public byte[] getData() {
        return data;
    }

    public DynamicLimiterParam setData(byte[] data) {
        this.data = data;
        return this;
    }

    public byte[] toData() {
        return data == null ? new byte[0] : data;
    }
}
