// Stand-in for the JieLi SDK's SetDeviceNotifyAdvInfoCmd (opcode 195: switches the ADV info pushes), written from its callers.
package com.jieli.bluetooth.bean.command.tws;

import com.jieli.bluetooth.bean.base.CommandWithParamAndResponse;
import com.jieli.bluetooth.bean.parameter.SetDeviceNotifyAdvInfoParam;
import com.jieli.bluetooth.bean.response.SetDeviceNotifyAdvInfoResponse;

public class SetDeviceNotifyAdvInfoCmd extends CommandWithParamAndResponse<SetDeviceNotifyAdvInfoParam, SetDeviceNotifyAdvInfoResponse> {

    public SetDeviceNotifyAdvInfoCmd(SetDeviceNotifyAdvInfoParam param) {
        super(195, SetDeviceNotifyAdvInfoCmd.class.getSimpleName(), param);
    }
}
