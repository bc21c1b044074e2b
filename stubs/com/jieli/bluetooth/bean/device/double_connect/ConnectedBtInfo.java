// Stand-in for the JieLi SDK's ConnectedBtInfo (the phones the earbuds are connected to, kept as the bytes the device sent), written from its callers.
package com.jieli.bluetooth.bean.device.double_connect;

public class ConnectedBtInfo {
    private byte[] data;

    public byte[] getData() {
        return data;
    }

    public ConnectedBtInfo setData(byte[] data) {
        this.data = data;
        return this;
    }

    public int parseData(byte[] data) {
        this.data = data;
        return data == null ? 0 : data.length;
    }
}
