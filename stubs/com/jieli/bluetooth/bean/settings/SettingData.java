// Stand-in for the JieLi SDK's SettingData (setting bytes pushed by the device), written from its callers.
package com.jieli.bluetooth.bean.settings;

public class SettingData {
    private final byte[] data;

    public SettingData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
