// Stand-in for the JieLi SDK's DelDevFileCmd (opcode 31: deletes a device file), written from its callers.
package com.jieli.bluetooth.bean.command.file_op;

import com.jieli.bluetooth.bean.base.CommandWithParamAndResponse;
import com.jieli.bluetooth.bean.parameter.DelDevFileParam;
import com.jieli.bluetooth.bean.response.DelDevFileResponse;

public class DelDevFileCmd extends CommandWithParamAndResponse<DelDevFileParam, DelDevFileResponse> {

    public DelDevFileCmd(DelDevFileParam param) {
        super(31, DelDevFileCmd.class.getSimpleName(), param);
    }
}
