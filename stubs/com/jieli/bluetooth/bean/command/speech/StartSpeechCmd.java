// Stand-in for the JieLi SDK's StartSpeechCmd (opcode 4: starts speech), written from its callers.
package com.jieli.bluetooth.bean.command.speech;

import com.jieli.bluetooth.bean.base.CommandWithParamAndResponse;
import com.jieli.bluetooth.bean.parameter.StartSpeechParam;
import com.jieli.bluetooth.bean.response.StartSpeechResponse;

public class StartSpeechCmd extends CommandWithParamAndResponse<StartSpeechParam, StartSpeechResponse> {

    public StartSpeechCmd(StartSpeechParam param) {
        super(4, StartSpeechCmd.class.getSimpleName(), param);
    }
}
