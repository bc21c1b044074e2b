/*
 * Carries one reason code from a reply to a phone-number announcement mode setting, with a setter
 * that returns this for chaining.
 */
package com.jieli.bluetooth.bean.response;

import com.jieli.bluetooth.bean.base.CommonResponse;

/**
 * 电话号码播报模式设置 响应类
 */
public class NotifyPhoneNumberPlayModeResponse extends CommonResponse {
    /**
     * Stays -1 when the no-argument constructor is used and setReason is never called, which tells
     * an unset reason apart from a reported 0.
     */
    private int reason = -1;

    public NotifyPhoneNumberPlayModeResponse() {
    }

    public NotifyPhoneNumberPlayModeResponse(int reason) {
        setReason(reason);
    }

    public int getReason() {
        return reason;
    }

    public NotifyPhoneNumberPlayModeResponse setReason(int reason) {
        this.reason = reason;
        return this;
    }

    @Override
    public String toString() {
        return "NotifyPhoneNumberPlayModeResponse{" +
                "reason=" + reason +
                "} ";
    }
}
