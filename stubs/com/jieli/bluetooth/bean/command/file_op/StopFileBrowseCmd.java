// Stand-in for the JieLi SDK's StopFileBrowseCmd (opcode 13: stops a file browse), written from its callers.
package com.jieli.bluetooth.bean.command.file_op;

import com.jieli.bluetooth.bean.base.CommandWithParamAndResponse;
import com.jieli.bluetooth.bean.base.CommonResponse;
import com.jieli.bluetooth.bean.parameter.StopFileBrowseParam;

public class StopFileBrowseCmd extends CommandWithParamAndResponse<StopFileBrowseParam, CommonResponse> {

    public StopFileBrowseCmd(StopFileBrowseParam param) {
        super(13, StopFileBrowseCmd.class.getSimpleName(), param);
    }
}
