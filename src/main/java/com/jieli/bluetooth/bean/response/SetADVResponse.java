/*
 * Holds the result code of a request that sets the device's Bluetooth advertising state. The
 * no-argument constructor leaves it at 0 until setResult, which returns this, is called.
 */
package com.jieli.bluetooth.bean.response;

import com.jieli.bluetooth.bean.base.CommonResponse;

/**
 * 设置蓝牙广播状态响应类
 */
public class SetADVResponse extends CommonResponse {
    private int result;

    public SetADVResponse() {
    }

    public SetADVResponse(int result) {
        setResult(result);
    }

    public int getResult() {
        return result;
    }

    public SetADVResponse setResult(int result) {
        this.result = result;
        return this;
    }

    @Override
    public String toString() {
        return "SetADVResponse{" +
                "result=" + result +
                "} ";
    }
}
