/*
 * Wraps a single status code from a find-device reply. The only constructor requires the code, and
 * SearchDevStatusResponse stores its first payload byte here.
 */
package com.jieli.bluetooth.bean.response;

import com.jieli.bluetooth.bean.base.CommonResponse;

/**
 * 查找设备的回复类
 */
public class SearchDevResponse extends CommonResponse {
    /**
     * 状态码
     */
    private int result;

    public SearchDevResponse(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }

    /**
     * Returns this so a caller can chain the call after construction.
     */
    public SearchDevResponse setResult(int result) {
        this.result = result;
        return this;
    }


    @Override
    public String toString() {
        return "SearchDevResponse{" +
                "result=" + result +
                "} ";
    }
}
