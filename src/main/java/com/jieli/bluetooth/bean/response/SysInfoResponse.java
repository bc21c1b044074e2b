/*
 * Holds a function byte and a list of AttrBean attributes that the device syncs to the phone. Both
 * are filled only through setters that return this.
 */
package com.jieli.bluetooth.bean.response;

import com.jieli.bluetooth.bean.base.AttrBean;
import com.jieli.bluetooth.bean.base.CommonResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备端同步到手机端的系统配置
 */
public class SysInfoResponse extends CommonResponse {
    private byte function;
    /**
     * Stays null until setAttrs is called, because the no-argument constructor does not set it, so
     * getAttrs can return null.
     */
    private List<AttrBean> attrs;

    public SysInfoResponse() {
    }

    public List<AttrBean> getAttrs() {
        return attrs;
    }

    public byte getFunction() {
        return function;
    }

    public SysInfoResponse setAttrs(List<AttrBean> attrs) {
        // Null is replaced by an empty ArrayList. A non-null list is stored as given, so later
        // changes the caller makes to it show through getAttrs.
        this.attrs = null == attrs ? new ArrayList<>() : attrs;
        return this;
    }

    public SysInfoResponse setFunction(byte function) {
        this.function = function;
        return this;
    }

    @Override
    public String toString() {
        return "SysInfoResponse{" +
                "function=" + function +
                ", attrs=" + attrs +
                "} ";
    }
}
