// Stand-in for the JieLi SDK's StartFileTransferCmd (opcode 22: starts a file transfer), written from its callers.
package com.jieli.bluetooth.bean.command.file_op;

import com.jieli.bluetooth.bean.base.CommandWithParamAndResponse;
import com.jieli.bluetooth.bean.parameter.StartFileTransferParam;
import com.jieli.bluetooth.bean.response.StartFileTranferResponse;

public class StartFileTransferCmd extends CommandWithParamAndResponse<StartFileTransferParam, StartFileTranferResponse> {

    public StartFileTransferCmd(StartFileTransferParam param) {
        super(22, StartFileTransferCmd.class.getSimpleName(), param);
    }
}
