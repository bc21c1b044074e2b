// Stand-in for the JieLi SDK's DataCmd (opcode 1: a block of data), written from its callers.
package com.jieli.bluetooth.bean.command.data;

import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.base.CommonResponse;
import com.jieli.bluetooth.bean.parameter.DataParam;

public class DataCmd extends CommandBase<DataParam, CommonResponse> {

    public DataCmd(DataParam param) {
        this(param, 2);
    }

    /**
     * @param type 2 when a reply is expected, 1 when not
     */
    public DataCmd(DataParam param, int type) {
        super(1, DataCmd.class.getSimpleName(), type);
        setParam(param);
    }
}
