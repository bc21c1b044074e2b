/*
 * Holds the result code of a request that sets the device's advertising packet data. The only
 * constructor requires the code, and setResult returns this for chaining.
 */
package com.jieli.bluetooth.bean.response;

import com.jieli.bluetooth.bean.base.CommonResponse;

/**
 * 设置设备广播包数据回复类
 */
public class SetDeviceNotifyAdvInfoResponse extends CommonResponse {
    private int result;

    public SetDeviceNotifyAdvInfoResponse(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }

    public SetDeviceNotifyAdvInfoResponse setResult(int result) {
        this.result = result;
        return this;
    }

    @Override
    public String toString() {
        return "SetDeviceNotifyAdvInfoResponse{" +
                "result=" + result +
                "} ";
    }
}
