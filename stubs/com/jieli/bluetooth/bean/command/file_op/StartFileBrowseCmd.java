// Stand-in for the JieLi SDK's StartFileBrowseCmd (opcode 12: starts a file browse), written from its callers.
package com.jieli.bluetooth.bean.command.file_op;

import com.jieli.bluetooth.bean.base.CommandWithParamAndResponse;
import com.jieli.bluetooth.bean.parameter.StartFileBrowseParam;
import com.jieli.bluetooth.bean.response.StartFileBrowseResponse;

public class StartFileBrowseCmd extends CommandWithParamAndResponse<StartFileBrowseParam, StartFileBrowseResponse> {

    public StartFileBrowseCmd(StartFileBrowseParam param) {
        super(12, StartFileBrowseCmd.class.getSimpleName(), param);
    }
}
