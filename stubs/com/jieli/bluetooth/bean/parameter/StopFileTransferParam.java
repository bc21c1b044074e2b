// Stand-in for the JieLi SDK's StopFileTransferParam (why a file transfer stops), written from its callers.
package com.jieli.bluetooth.bean.parameter;

import com.jieli.bluetooth.bean.base.BaseParameter;

public class StopFileTransferParam extends BaseParameter {
    private final int reason;

    public StopFileTransferParam(int reason) {
        this.reason = reason;
        setParamData(new byte[]{(byte) reason});
    }

    public int getReason() {
        return reason;
    }
}
