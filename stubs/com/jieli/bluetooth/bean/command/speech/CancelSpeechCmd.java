// Stand-in for the JieLi SDK's CancelSpeechCmd (opcode 210: cancels speech), written from its callers.
package com.jieli.bluetooth.bean.command.speech;

import com.jieli.bluetooth.bean.base.CommandWithResponse;
import com.jieli.bluetooth.bean.base.CommonResponse;

public class CancelSpeechCmd extends CommandWithResponse<CommonResponse> {

    public CancelSpeechCmd() {
        super(210, CancelSpeechCmd.class.getSimpleName());
    }
}
