// Stand-in for the JieLi SDK's GetExternalFlashMsgCmd (opcode 214: reads the external flash info), written from its callers.
package com.jieli.bluetooth.bean.command.external_flash;

import com.jieli.bluetooth.bean.base.CommandWithResponse;
import com.jieli.bluetooth.bean.response.ExternalFlashMsgResponse;

public class GetExternalFlashMsgCmd extends CommandWithResponse<ExternalFlashMsgResponse> {

    public GetExternalFlashMsgCmd() {
        super(214, GetExternalFlashMsgCmd.class.getSimpleName());
    }
}
