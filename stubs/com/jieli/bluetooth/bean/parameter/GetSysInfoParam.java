// Stand-in for the JieLi SDK's GetSysInfoParam (the function and attribute mask of a system info read), written from its callers.
package com.jieli.bluetooth.bean.parameter;

import com.jieli.bluetooth.bean.base.BaseParameter;
import com.jieli.bluetooth.utils.CHexConver;

/**
 * [function][mask 4 bytes], as SysInfoCmdHandler reads it.
 */
public class GetSysInfoParam extends BaseParameter {
    private final int function;
    /** One bit per attribute type. */
    private final int mask;

    public GetSysInfoParam(int function, int mask) {
        this.function = function;
        this.mask = mask;
    }

    public int getFunction() {
        return function;
    }

    public int getMask() {
        return mask;
    }

    @Override
    public byte[] getParamData() {
        byte[] data = new byte[5];
        data[0] = (byte) function;
        System.arraycopy(CHexConver.intToBigBytes(mask), 0, data, 1, 4);
        return data;
    }

    @Override
    public String toString() {
        return "GetSysInfoParam{function=" + function + ", mask=" + Integer.toHexString(mask) + "}";
    }
}
