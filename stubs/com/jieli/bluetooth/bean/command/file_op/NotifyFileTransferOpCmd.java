// Stand-in for the JieLi SDK's NotifyFileTransferOpCmd (opcode 24: file transfer result), written from its callers.
package com.jieli.bluetooth.bean.command.file_op;

import com.jieli.bluetooth.bean.base.CommandWithParamAndResponse;
import com.jieli.bluetooth.bean.base.CommonResponse;
import com.jieli.bluetooth.bean.parameter.NotifyFileTransferParam;

public class NotifyFileTransferOpCmd extends CommandWithParamAndResponse<NotifyFileTransferParam, CommonResponse> {

    public NotifyFileTransferOpCmd(NotifyFileTransferParam param) {
        super(24, NotifyFileTransferOpCmd.class.getSimpleName(), param);
    }
}
