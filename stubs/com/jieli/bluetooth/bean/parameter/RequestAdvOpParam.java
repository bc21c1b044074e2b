// Stand-in for the JieLi SDK's RequestAdvOpParam (an operation the device asks for), written from its callers.
package com.jieli.bluetooth.bean.parameter;

import com.jieli.bluetooth.bean.base.BaseParameter;

public class RequestAdvOpParam extends BaseParameter {
    private final int op;

    public RequestAdvOpParam(int op) {
        this.op = op;
        setParamData(new byte[]{(byte) op});
    }

    public int getOp() {
        return op;
    }
}
