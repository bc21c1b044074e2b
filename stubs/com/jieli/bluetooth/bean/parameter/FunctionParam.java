// Stand-in for the JieLi SDK's FunctionParam (a function id, its value and extra bytes), written from its callers.
package com.jieli.bluetooth.bean.parameter;

import com.jieli.bluetooth.bean.base.BaseParameter;

/**
 * [function][value][extend...], as FunctionCmdHandler reads it.
 */
public class FunctionParam extends BaseParameter {
    private final byte function;
    private final byte value;
    private byte[] extend = new byte[0];

    public FunctionParam(byte function, byte value) {
        this.function = function;
        this.value = value;
    }

    public byte getFunction() {
        return function;
    }

    public byte getValue() {
        return value;
    }

    public byte[] getExtend() {
        return extend;
    }

    public FunctionParam setExtend(byte[] extend) {
        this.extend = extend == null ? new byte[0] : extend;
        return this;
    }

    @Override
    public byte[] getParamData() {
        byte[] data = new byte[2 + extend.length];
        data[0] = function;
        data[1] = value;
        System.arraycopy(extend, 0, data, 2, extend.length);
        return data;
    }
}
