// Stand-in for the JieLi SDK's StopFileTransferCmd (opcode 23: stops a file transfer), written from its callers.
package com.jieli.bluetooth.bean.command.file_op;

import com.jieli.bluetooth.bean.base.CommandWithParamAndResponse;
import com.jieli.bluetooth.bean.parameter.StopFileTransferParam;
import com.jieli.bluetooth.bean.response.StopFileTransferResponse;

public class StopFileTransferCmd extends CommandWithParamAndResponse<StopFileTransferParam, StopFileTransferResponse> {

    public StopFileTransferCmd(StopFileTransferParam param) {
        super(23, StopFileTransferCmd.class.getSimpleName(), param);
    }
}
