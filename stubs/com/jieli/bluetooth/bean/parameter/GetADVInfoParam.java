// Stand-in for the JieLi SDK's GetADVInfoParam (the mask of settings to read), written from its callers.
package com.jieli.bluetooth.bean.parameter;

import com.jieli.bluetooth.bean.base.BaseParameter;
import com.jieli.bluetooth.utils.CHexConver;

public class GetADVInfoParam extends BaseParameter {
    /** One bit per setting type; -1 reads them all. */
    private final int mask;

    public GetADVInfoParam(int mask) {
        this.mask = mask;
    }

    public int getMask() {
        return mask;
    }

    @Override
    public byte[] getParamData() {
        return CHexConver.intToBigBytes(mask);
    }

    @Override
    public String toString() {
        return "GetADVInfoParam{mask=" + Integer.toHexString(mask) + "}";
    }
}
