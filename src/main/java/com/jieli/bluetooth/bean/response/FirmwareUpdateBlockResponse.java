/*
 * Carries one block of firmware image data for OTA sync, with a chainable setter and a hex dump in
 * toString.
 */
package com.jieli.bluetooth.bean.response;

import com.jieli.bluetooth.bean.base.CommonResponse;
import com.jieli.bluetooth.utils.CHexConver;

/**
 * 设备OTA升级同步镜像数据
 */
public class FirmwareUpdateBlockResponse extends CommonResponse {

    //镜像数据
    private byte[] firmwareUpdateBlockData;


    public byte[] getFirmwareUpdateBlockData() {
        return firmwareUpdateBlockData;
    }

    /**
     * Stores the caller's array reference itself, so later changes to that array show here;
     * returns this for chaining.
     */
    public FirmwareUpdateBlockResponse setFirmwareUpdateBlockData(byte[] firmwareUpdateBlockData) {
        this.firmwareUpdateBlockData = firmwareUpdateBlockData;
        return this;
    }

    @Override
    public String toString() {
        // The data is printed as hex through CHexConver.byte2HexStr.
        return "FirmwareUpdateBlockResponse{" +
                "firmwareUpdateBlockData=" + CHexConver.byte2HexStr(firmwareUpdateBlockData) +
                "}";
    }
}
