// Stand-in for the JieLi SDK's RequestAdvOpCmd (opcode 196: an operation the device asks for), written from its callers.
package com.jieli.bluetooth.bean.command.tws;

import com.jieli.bluetooth.bean.base.CommandWithParamAndResponse;
import com.jieli.bluetooth.bean.base.CommonResponse;
import com.jieli.bluetooth.bean.parameter.RequestAdvOpParam;

public class RequestAdvOpCmd extends CommandWithParamAndResponse<RequestAdvOpParam, CommonResponse> {

    public RequestAdvOpCmd(RequestAdvOpParam param) {
        super(196, RequestAdvOpCmd.class.getSimpleName(), param);
    }
}
