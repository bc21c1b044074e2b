// Stand-in for the JieLi SDK's BaseResponse (raw reply bytes), written from its callers.
package com.jieli.bluetooth.bean.base;

public class BaseResponse {
    private byte[] rawData;

    public byte[] getRawData() {
        return rawData;
    }

    public void setRawData(byte[] rawData) {
        this.rawData = rawData;
    }
}
