// Stand-in for the JieLi SDK's SetADVInfoCmd (opcode 192: writes one setting (ADV info)), written from its callers.
package com.jieli.bluetooth.bean.command.tws;

import com.jieli.bluetooth.bean.base.CommandWithParamAndResponse;
import com.jieli.bluetooth.bean.parameter.SetADVInfoParam;
import com.jieli.bluetooth.bean.response.SetADVResponse;

public class SetADVInfoCmd extends CommandWithParamAndResponse<SetADVInfoParam, SetADVResponse> {

    public SetADVInfoCmd(SetADVInfoParam param) {
        super(192, SetADVInfoCmd.class.getSimpleName(), param);
    }
}
