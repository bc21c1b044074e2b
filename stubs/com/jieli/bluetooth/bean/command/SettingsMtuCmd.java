// Stand-in for the JieLi SDK's SettingsMtuCmd (opcode 209: sets the communication MTU), written from its callers.
package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.base.CommandWithParamAndResponse;
import com.jieli.bluetooth.bean.parameter.SettingsMtuParam;
import com.jieli.bluetooth.bean.response.SettingsMtuResponse;

public class SettingsMtuCmd extends CommandWithParamAndResponse<SettingsMtuParam, SettingsMtuResponse> {

    public SettingsMtuCmd(SettingsMtuParam param) {
        super(209, SettingsMtuCmd.class.getSimpleName(), param);
    }
}
