/*
 * Holds the MD5 string a device reports; the constructor goes through setMd5, so both paths assign
 * the same field.
 */
package com.jieli.bluetooth.bean.response;

import com.jieli.bluetooth.bean.base.CommonResponse;

/**
 * 获取设备的MD5信息
 */
public class GetDevMD5Response extends CommonResponse {

    private String md5;

    public GetDevMD5Response(String md5) {
        setMd5(md5);
    }

    public String getMd5() {
        return md5;
    }

    /**
     * No check is made on format or null; returns this so calls can chain.
     */
    public GetDevMD5Response setMd5(String md5) {
        this.md5 = md5;
        return this;
    }

    @Override
    public String toString() {
        return "GetDevMD5Response{" +
                "md5='" + md5 + '\'' +
                "} ";
    }
}
