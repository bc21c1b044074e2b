// Stand-in for the JieLi SDK's StopPeripheralsScanParam (why a peripherals scan stops), written from its callers.
package com.jieli.bluetooth.bean.parameter;

import com.jieli.bluetooth.bean.base.BaseParameter;

public class StopPeripheralsScanParam extends BaseParameter {
    private final int type;

    public StopPeripheralsScanParam(int type) {
        this.type = type;
        setParamData(new byte[]{(byte) type});
    }

    public int getType() {
        return type;
    }
}
