/*
 * Holds the result code of a command that stops a peripheral search on the device side. The
 * constructor requires the code, and setResult returns this for chaining.
 */
package com.jieli.bluetooth.bean.response;

import com.jieli.bluetooth.bean.base.CommonResponse;

/**
 * 设备端停止外设设备搜索命令回复类
 */
public class StopPeripheralsScanResponse extends CommonResponse {
    private int result;

    public StopPeripheralsScanResponse(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }

    public StopPeripheralsScanResponse setResult(int result) {
        this.result = result;
        return this;
    }

    @Override
    public String toString() {
        // Logs appear under the label StopClassBluetoothScanResponse, not under the class name.
        return "StopClassBluetoothScanResponse{" +
                "result=" + result +
                '}';
    }
}
