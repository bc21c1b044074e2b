/*
 * Holds the result code of a command that starts a peripheral search on the device side. The
 * constructor requires the code, and setResult returns this for chaining.
 */
package com.jieli.bluetooth.bean.response;

import com.jieli.bluetooth.bean.base.CommonResponse;

/**
 * 设备端开始外设设备搜索命令回复类
 */
public class StartPeripheralsScanResponse extends CommonResponse {
    private int result;

    public StartPeripheralsScanResponse(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }

    public StartPeripheralsScanResponse setResult(int result) {
        this.result = result;
        return this;
    }

    @Override
    public String toString() {
        // Logs appear under the label StartClassBluetoothScanResponse, not under the class name.
        return "StartClassBluetoothScanResponse{" +
                "result=" + result +
                '}';
    }
}
