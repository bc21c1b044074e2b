// Stand-in for the JieLi SDK's StopPeripheralsScanCmd (opcode 20: stops a peripherals scan), written from its callers.
package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.base.CommandWithParamAndResponse;
import com.jieli.bluetooth.bean.parameter.StopPeripheralsScanParam;
import com.jieli.bluetooth.bean.response.StopPeripheralsScanResponse;

public class StopPeripheralsScanCmd extends CommandWithParamAndResponse<StopPeripheralsScanParam, StopPeripheralsScanResponse> {

    public StopPeripheralsScanCmd(StopPeripheralsScanParam param) {
        super(20, StopPeripheralsScanCmd.class.getSimpleName(), param);
    }
}
