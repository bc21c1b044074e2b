// Stand-in for the JieLi SDK's DisconnectClassicBluetoothCmd (opcode 6: disconnects the classic link), written from its callers.
package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.base.CommandWithResponse;
import com.jieli.bluetooth.bean.base.CommonResponse;

public class DisconnectClassicBluetoothCmd extends CommandWithResponse<CommonResponse> {

    public DisconnectClassicBluetoothCmd() {
        super(6, DisconnectClassicBluetoothCmd.class.getSimpleName());
    }
}
