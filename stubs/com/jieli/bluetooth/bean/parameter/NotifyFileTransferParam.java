// Stand-in for the JieLi SDK's NotifyFileTransferParam (the result of a file transfer), written from its callers.
package com.jieli.bluetooth.bean.parameter;

import com.jieli.bluetooth.bean.base.BaseParameter;

public class NotifyFileTransferParam extends BaseParameter {
    private final int result;

    public NotifyFileTransferParam(int result) {
        this.result = result;
        setParamData(new byte[]{(byte) result});
    }

    public int getResult() {
        return result;
    }
}
