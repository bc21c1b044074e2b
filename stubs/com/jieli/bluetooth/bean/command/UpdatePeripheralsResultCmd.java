// Stand-in for the JieLi SDK's UpdatePeripheralsResultCmd (opcode 19: reports a found peripheral), written from its callers.
package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.base.CommandWithParamAndResponse;
import com.jieli.bluetooth.bean.base.CommonResponse;
import com.jieli.bluetooth.bean.parameter.UpdateClassBluetoothResultParam;

public class UpdatePeripheralsResultCmd extends CommandWithParamAndResponse<UpdateClassBluetoothResultParam, CommonResponse> {

    public UpdatePeripheralsResultCmd(UpdateClassBluetoothResultParam param) {
        super(19, UpdatePeripheralsResultCmd.class.getSimpleName(), param);
    }
}
