// Stand-in for the JieLi SDK's StopFileBrowseParam (why a file browse stops), written from its callers.
package com.jieli.bluetooth.bean.parameter;

import com.jieli.bluetooth.bean.base.BaseParameter;

public class StopFileBrowseParam extends BaseParameter {
    private final byte type;

    public StopFileBrowseParam(byte type) {
        this.type = type;
        setParamData(new byte[]{type});
    }

    public byte getType() {
        return type;
    }
}
