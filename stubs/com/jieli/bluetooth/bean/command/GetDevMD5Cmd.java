// Stand-in for the JieLi SDK's GetDevMD5Cmd (opcode 212: reads the firmware MD5), written from its callers.
package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.base.CommandWithResponse;
import com.jieli.bluetooth.bean.response.GetDevMD5Response;

public class GetDevMD5Cmd extends CommandWithResponse<GetDevMD5Response> {

    public GetDevMD5Cmd() {
        super(212, GetDevMD5Cmd.class.getSimpleName());
    }
}
