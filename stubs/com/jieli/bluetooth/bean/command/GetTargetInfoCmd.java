// Stand-in for the JieLi SDK's GetTargetInfoCmd (opcode 3: reads the device info), written from its callers.
package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.base.CommandWithParamAndResponse;
import com.jieli.bluetooth.bean.parameter.GetTargetInfoParam;
import com.jieli.bluetooth.bean.response.TargetInfoResponse;

public class GetTargetInfoCmd extends CommandWithParamAndResponse<GetTargetInfoParam, TargetInfoResponse> {

    public GetTargetInfoCmd(GetTargetInfoParam param) {
        super(3, GetTargetInfoCmd.class.getSimpleName(), param);
    }
}
