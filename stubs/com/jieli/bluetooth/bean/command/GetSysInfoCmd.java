// Stand-in for the JieLi SDK's GetSysInfoCmd (opcode 7: reads system info attributes), written from its callers.
package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.base.CommandWithParamAndResponse;
import com.jieli.bluetooth.bean.parameter.GetSysInfoParam;
import com.jieli.bluetooth.bean.response.SysInfoResponse;

public class GetSysInfoCmd extends CommandWithParamAndResponse<GetSysInfoParam, SysInfoResponse> {

    public GetSysInfoCmd(GetSysInfoParam param) {
        super(7, GetSysInfoCmd.class.getSimpleName(), param);
    }
}
