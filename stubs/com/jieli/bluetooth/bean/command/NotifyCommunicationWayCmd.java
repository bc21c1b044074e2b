// Stand-in for the JieLi SDK's NotifyCommunicationWayCmd (opcode 11: asks the device to change the link), written from its callers.
package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.base.CommandWithParamAndResponse;
import com.jieli.bluetooth.bean.base.CommonResponse;
import com.jieli.bluetooth.bean.parameter.NotifyCommunicationWayParam;

public class NotifyCommunicationWayCmd extends CommandWithParamAndResponse<NotifyCommunicationWayParam, CommonResponse> {

    public NotifyCommunicationWayCmd(NotifyCommunicationWayParam param) {
        super(11, NotifyCommunicationWayCmd.class.getSimpleName(), param);
    }
}
