// Stand-in for the JieLi SDK's ICmdHandler (turns an RCSP packet into a command), written from its callers.
package com.jieli.bluetooth.interfaces.command;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.base.BasePacket;
import com.jieli.bluetooth.bean.base.CommandBase;

public interface ICmdHandler {

    /**
     * @return the command, or null when the packet's opcode is not this handler's
     */
    CommandBase parseDataToCmd(BluetoothDevice device, BasePacket packet);
}
