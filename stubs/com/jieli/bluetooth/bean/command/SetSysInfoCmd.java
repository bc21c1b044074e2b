// Stand-in for the JieLi SDK's SetSysInfoCmd (opcode 8: writes system info attributes), written from its callers.
package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.base.CommandWithParamAndResponse;
import com.jieli.bluetooth.bean.base.CommonResponse;
import com.jieli.bluetooth.bean.parameter.SetSysInfoParam;

public class SetSysInfoCmd extends CommandWithParamAndResponse<SetSysInfoParam, CommonResponse> {

    public SetSysInfoCmd(SetSysInfoParam param) {
        super(8, SetSysInfoCmd.class.getSimpleName(), param);
    }
}
