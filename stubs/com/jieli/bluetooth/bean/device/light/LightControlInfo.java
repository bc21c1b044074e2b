// Stand-in for the JieLi SDK's LightControlInfo (the light settings of the device), written from its callers.
package com.jieli.bluetooth.bean.device.light;

public class LightControlInfo {
    private byte[] data;

    public byte[] getData() {
        return data;
    }

    public LightControlInfo setData(byte[] data) {
        this.data = data;
        return this;
    }

    public byte[] toByteArray() {
        return data == null ? new byte[0] : data;
    }
}
