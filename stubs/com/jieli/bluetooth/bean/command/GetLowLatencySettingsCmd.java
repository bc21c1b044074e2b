// Stand-in for the JieLi SDK's GetLowLatencySettingsCmd (opcode 213: reads the low latency settings), written from its callers.
package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.base.CommandWithResponse;
import com.jieli.bluetooth.bean.response.GetLowLatencySettingsResponse;

public class GetLowLatencySettingsCmd extends CommandWithResponse<GetLowLatencySettingsResponse> {

    public GetLowLatencySettingsCmd() {
        super(213, GetLowLatencySettingsCmd.class.getSimpleName());
    }
}
