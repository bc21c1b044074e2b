// Stand-in for the JieLi SDK's GetTargetFeatureMapCmd (opcode 2: reads the feature map), written from its callers.
package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.base.CommandWithResponse;
import com.jieli.bluetooth.bean.response.TargetFeatureMapResponse;

public class GetTargetFeatureMapCmd extends CommandWithResponse<TargetFeatureMapResponse> {

    public GetTargetFeatureMapCmd() {
        super(2, GetTargetFeatureMapCmd.class.getSimpleName());
    }
}
