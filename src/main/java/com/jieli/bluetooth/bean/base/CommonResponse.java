/*
 * Response that adds a vendor opcode to BaseResponse. xmOpCode starts at -1 until setXmOpCode is
 * called, and toString shows only that field.
 */
package com.jieli.bluetooth.bean.base;

/**
 * 公共响应类
 */
public class CommonResponse extends BaseResponse {
    /**
     * 厂商Opcode
     */
    private int xmOpCode = -1;

    public int getXmOpCode() {
        return xmOpCode;
    }

    public void setXmOpCode(int xmOpCode) {
        this.xmOpCode = xmOpCode;
    }

    @Override
    public String toString() {
        return "CommonResponse{" +
                "xmOpCode=" + xmOpCode +
                '}';
    }
}
