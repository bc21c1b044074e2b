// Stand-in for the JieLi SDK's UpdateSysInfoCmd (opcode 9: system info pushed by the device), written from its callers.
package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.base.CommandWithParamAndResponse;
import com.jieli.bluetooth.bean.base.CommonResponse;
import com.jieli.bluetooth.bean.parameter.UpdateSysInfoParam;

public class UpdateSysInfoCmd extends CommandWithParamAndResponse<UpdateSysInfoParam, CommonResponse> {

    public UpdateSysInfoCmd(UpdateSysInfoParam param) {
        super(9, UpdateSysInfoCmd.class.getSimpleName(), param);
    }
}
