/*
 * Carries the flag a device returns when asked to enter update mode; it is set once in the
 * constructor and is read-only after that.
 */
package com.jieli.bluetooth.bean.response;

import com.jieli.bluetooth.bean.base.CommonResponse;

/**
 * 进入升级模式响应
 */
public class EnterUpdateModeResponse extends CommonResponse {

    /**
     * Raw value kept as received; this class gives it no meaning.
     */
    private final int canUpdateFlag;



    public EnterUpdateModeResponse(int canUpdateFlag) {
        this.canUpdateFlag = canUpdateFlag;
    }

    public int getCanUpdateFlag() {
        return canUpdateFlag;
    }

    @Override
    public String toString() {
        return "EnterUpdateModeResponse{" +
                "canUpdateFlag=" + canUpdateFlag +
                "}";
    }
}
