// Stand-in for the JieLi SDK's GetTargetInfoParam (the mask and platform of a device info read), written from its callers.
package com.jieli.bluetooth.bean.parameter;

import com.jieli.bluetooth.bean.base.BaseParameter;
import com.jieli.bluetooth.utils.CHexConver;

/**
 * [mask 4 bytes][platform], as GetTargetInfoCmdHandler reads it.
 */
public class GetTargetInfoParam extends BaseParameter {
    private final int mask;
    private byte platform;

    public GetTargetInfoParam(int mask) {
        this.mask = mask;
    }

    public int getMask() {
        return mask;
    }

    public byte getPlatform() {
        return platform;
    }

    public GetTargetInfoParam setPlatform(byte platform) {
        this.platform = platform;
        return this;
    }

    @Override
    public byte[] getParamData() {
        byte[] data = new byte[5];
        System.arraycopy(CHexConver.intToBigBytes(mask), 0, data, 0, 4);
        data[4] = platform;
        return data;
    }
}
