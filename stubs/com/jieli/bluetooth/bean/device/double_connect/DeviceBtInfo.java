// Stand-in for the JieLi SDK's DeviceBtInfo (this phone's Bluetooth identity, sent to the earbuds, kept as the bytes sent), written from its callers.
package com.jieli.bluetooth.bean.device.double_connect;

public class DeviceBtInfo {
    private byte[] data;

    public byte[] getData() {
        return data;
    }

    public DeviceBtInfo setData(byte[] data) {
        this.data = data;
        return this;
    }

    public byte[] toData() {
        return data == null ? new byte[0] : data;
    }
}
