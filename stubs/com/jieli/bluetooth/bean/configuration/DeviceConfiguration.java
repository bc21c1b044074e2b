// Stand-in for the JieLi SDK's DeviceConfiguration (base of the TWS, sound box and dongle configurations), written from its callers.
package com.jieli.bluetooth.bean.configuration;

public abstract class DeviceConfiguration {
    /** 1: TWS earbuds, 2: sound box, 3: dongle. */
    private final int type;
    private final int version;
    private final byte[] data;

    public DeviceConfiguration(int type, int version, byte[] data) {
        this.type = type;
        this.version = version;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public int getVersion() {
        return version;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * @return the bytes read
     */
    public abstract int parsePayload(byte[] payload);
}
