/*
 * Builds the payload for a set-function-and-attributes command: one function byte, then the bytes
 * of each attribute's toData, in list order. The constructor and setter keep the list reference
 * they are given, and getParamData reads the list each time it is called. Later changes to that
 * list therefore change the next payload.
 */
package com.jieli.bluetooth.bean.parameter;

import com.jieli.bluetooth.bean.base.AttrBean;
import com.jieli.bluetooth.bean.base.BaseParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 设置功能与属性参数
 */
public class SetSysInfoParam extends BaseParameter {
    private byte function;
    private List<AttrBean> attrBeanList;

    public SetSysInfoParam(byte function, List<AttrBean> attrBeanList) {
        this.attrBeanList = attrBeanList;
        this.function = function;
    }

    /**
     * 获取设置属性数据列表
     *
     * @return 属性数据列表
     */
    public List<AttrBean> getAttrBeanList() {
        return attrBeanList;
    }

    /**
     * 获取功能信息
     *
     * @return 功能信息
     */
    public byte getFunction() {
        return function;
    }

    @Override
    public byte[] getParamData() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // ByteArrayOutputStream.write(int) writes the low 8 bits, so the function byte always
        // comes first.
        stream.write(function);
        // A null or empty list gives a one-byte payload holding only the function.
        if (null != attrBeanList) {
            try {
                // If an IOException stops the loop, the catch ends it early and the bytes written
                // up to that point are still returned.
                for (AttrBean bean : attrBeanList) {
                    stream.write(bean.toData());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return stream.toByteArray();
    }

    /**
     * 设置设备属性列表
     *
     * @param attrBeanList 属性数据列表
     */
    public SetSysInfoParam setAttrBeanList(List<AttrBean> attrBeanList) {
        this.attrBeanList = attrBeanList;
        return this;
    }

    /**
     * 设置功能信息
     *
     * @param function 功能信息
     */
    public SetSysInfoParam setFunction(byte function) {
        this.function = function;
        return this;
    }

    @Override
    public String toString() {
        return "SetSysInfoParam{" +
                "function=" + function +
                ", attrBeanList=" + attrBeanList +
                '}';
    }
}
