// Stand-in for the JieLi SDK's NotifyAdvInfoCmd (opcode 194: ADV info pushed by the device), written from its callers.
package com.jieli.bluetooth.bean.command.tws;

import com.jieli.bluetooth.bean.base.CommandWithParamAndResponse;
import com.jieli.bluetooth.bean.base.CommonResponse;
import com.jieli.bluetooth.bean.parameter.NotifyAdvInfoParam;

public class NotifyAdvInfoCmd extends CommandWithParamAndResponse<NotifyAdvInfoParam, CommonResponse> {

    public NotifyAdvInfoCmd(NotifyAdvInfoParam param) {
        super(194, NotifyAdvInfoCmd.class.getSimpleName(), param);
    }
}
