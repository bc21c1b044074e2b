// Stand-in for the JieLi SDK's DoubleConnectionState (whether two phones may connect at once, kept as the bytes sent), written from its callers.
package com.jieli.bluetooth.bean.device.double_connect;

public class DoubleConnectionState {
    private byte[] data;

    public byte[] getData() {
        return data;
    }

    public DoubleConnectionState setData(byte[] data) {
        this.data = data;
        return this;
    }

    public byte[] toData() {
        return data == null ? new byte[0] : data;
    }
}
