// Stand-in for the JieLi SDK's StopSpeechCmd (opcode 5: stops speech), written from its callers.
package com.jieli.bluetooth.bean.command.speech;

import com.jieli.bluetooth.bean.base.CommandWithParamAndResponse;
import com.jieli.bluetooth.bean.base.CommonResponse;
import com.jieli.bluetooth.bean.parameter.StopSpeechParam;

public class StopSpeechCmd extends CommandWithParamAndResponse<StopSpeechParam, CommonResponse> {

    public StopSpeechCmd(StopSpeechParam param) {
        super(5, StopSpeechCmd.class.getSimpleName(), param);
    }
}
