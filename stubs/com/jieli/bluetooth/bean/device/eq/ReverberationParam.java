// Stand-in for the JieLi SDK's ReverberationParam (the reverberation settings, kept as the bytes sent), written from its callers.
package com.jieli.bluetooth.bean.device.eq;

public class ReverberationParam {
    private byte[] data;

    public byte[] getData() {
        return data;
    }

    public ReverberationParam setData(byte[] data) {
        this.data = data;
        return this;
    }

    public byte[] toData() {
        return data == null ? new byte[0] : data;
    }
}
