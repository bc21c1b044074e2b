// Stand-in for the JieLi SDK's StartClassBluetoothScanCmd (opcode 18: starts a peripherals scan), written from its callers.
package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.base.CommandWithParamAndResponse;
import com.jieli.bluetooth.bean.parameter.StartPeripheralsScanParam;
import com.jieli.bluetooth.bean.response.StartPeripheralsScanResponse;

public class StartClassBluetoothScanCmd extends CommandWithParamAndResponse<StartPeripheralsScanParam, StartPeripheralsScanResponse> {

    public StartClassBluetoothScanCmd(StartPeripheralsScanParam param) {
        super(18, StartClassBluetoothScanCmd.class.getSimpleName(), param);
    }
}
