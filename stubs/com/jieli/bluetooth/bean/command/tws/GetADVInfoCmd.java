// Stand-in for the JieLi SDK's GetADVInfoCmd (opcode 193: reads the settings (ADV info)), written from its callers.
package com.jieli.bluetooth.bean.command.tws;

import com.jieli.bluetooth.bean.base.CommandWithParamAndResponse;
import com.jieli.bluetooth.bean.parameter.GetADVInfoParam;
import com.jieli.bluetooth.bean.response.ADVInfoResponse;

public class GetADVInfoCmd extends CommandWithParamAndResponse<GetADVInfoParam, ADVInfoResponse> {

    public GetADVInfoCmd(GetADVInfoParam param) {
        super(193, GetADVInfoCmd.class.getSimpleName(), param);
    }
}
