/*
 * Holds the reason code for a cancelled file transfer. The constructor sets it to 0, and
 * setReason, which returns this, replaces it.
 */
package com.jieli.bluetooth.bean.response;

import com.jieli.bluetooth.bean.base.CommonResponse;

/**
 * 取消文件传输回复类
 */
public class StopFileTransferResponse extends CommonResponse{
    private int reason;

    public StopFileTransferResponse() {
        this.reason = 0;
    }

    public int getReason() {
        return reason;
    }

    public StopFileTransferResponse setReason(int reason) {
        this.reason = reason;
        return this;
    }

    @Override
    public String toString() {
        return "StopFileTransferResponse{" +
                "reason=" + reason +
                '}';
    }
}
