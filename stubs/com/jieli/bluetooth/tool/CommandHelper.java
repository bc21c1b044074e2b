// Stand-in for the JieLi SDK's CommandHelper (commands waiting for their reply), written from its callers.
package com.jieli.bluetooth.tool;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.base.BasePacket;
import com.jieli.bluetooth.bean.base.CommandBase;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sent commands keyed by device, opcode and sn, so a reply finds the command it answers.
 */
public class CommandHelper {
    private static volatile CommandHelper instance;
    private final Map<String, CommandBase> commands = new ConcurrentHashMap<>();

    public static CommandHelper getInstance() {
        if (instance == null) {
            synchronized (CommandHelper.class) {
                if (instance == null) instance = new CommandHelper();
            }
        }
        return instance;
    }

    private static String key(BluetoothDevice device, int opCode, int sn) {
        return (device == null ? "" : device.getAddress()) + "#" + opCode + "#" + sn;
    }

    public void putCommandBase(BluetoothDevice device, CommandBase command) {
        if (command == null) return;
        commands.put(key(device, command.getId(), command.getOpCodeSn()), command);
    }

    public CommandBase getCommand(BluetoothDevice device, int opCode, int sn) {
        return commands.get(key(device, opCode, sn));
    }

    public void removeCommandBase(BluetoothDevice device, BasePacket packet) {
        if (packet != null) removeCommandBase(device, packet.getOpCode(), packet.getOpCodeSn());
    }

    public void removeCommandBase(BluetoothDevice device, int opCode, int sn) {
        commands.remove(key(device, opCode, sn));
    }

    public void release() {
        commands.clear();
    }
}
