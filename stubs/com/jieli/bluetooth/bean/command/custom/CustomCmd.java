// Stand-in for the JieLi SDK's CustomCmd (opcode 255: a vendor-defined command), written from its callers.
package com.jieli.bluetooth.bean.command.custom;

import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.parameter.CustomParam;
import com.jieli.bluetooth.bean.response.CustomResponse;

public class CustomCmd extends CommandBase<CustomParam, CustomResponse> {

    /**
     * @param type 2 when a reply is expected, 1 when not
     */
    public CustomCmd(int type, CustomParam param) {
        super(255, CustomCmd.class.getSimpleName(), type);
        setParam(param);
    }
}
