// Stand-in for the JieLi SDK's FunctionCmd (opcode 14: a function command), written from its callers.
package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.base.CommandWithParamAndResponse;
import com.jieli.bluetooth.bean.base.CommonResponse;
import com.jieli.bluetooth.bean.parameter.FunctionParam;

public class FunctionCmd extends CommandWithParamAndResponse<FunctionParam, CommonResponse> {

    public FunctionCmd(FunctionParam param) {
        super(14, FunctionCmd.class.getSimpleName(), param);
    }
}
