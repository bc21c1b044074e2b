// Stand-in for the JieLi SDK's SetDevStorageCmd (opcode 216: picks the storage to play from), written from its callers.
package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.base.BaseParameter;
import com.jieli.bluetooth.bean.base.CommandWithParamAndResponse;
import com.jieli.bluetooth.bean.base.CommonResponse;
import com.jieli.bluetooth.utils.CHexConver;

public class SetDevStorageCmd extends CommandWithParamAndResponse<BaseParameter, CommonResponse> {

    /**
     * The storage goes out as 4 bytes, as SetDevStorageCmdHandler reads it.
     */
    public SetDevStorageCmd(int storage) {
        super(216, SetDevStorageCmd.class.getSimpleName(), new BaseParameter().setParamData(CHexConver.intToBigBytes(storage)));
    }
}
