// Stand-in for the JieLi SDK's TargetFeatureMapResponse (the device feature map), written from its callers.
package com.jieli.bluetooth.bean.response;

import com.jieli.bluetooth.bean.base.CommonResponse;

public class TargetFeatureMapResponse extends CommonResponse {
    private int mask;

    public int getMask() {
        return mask;
    }

    public void setMask(int mask) {
        this.mask = mask;
    }
}
