/*
 * Turns packets with opcodes 18, 20 and 19 into classic Bluetooth peripheral scan commands. Type 1
 * packets come from the device and are decoded from their payload into start-scan, stop-scan or
 * scan-result commands. Other types are replies to start or stop requests; they are wrapped in
 * response objects and attached to the command CommandHelper returns for the device, opcode and
 * sequence number, or to a new placeholder. Replies with opcode 19 and packets with any other
 * opcode yield null.
 */
package com.jieli.bluetooth.bean.cmdHandler;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.Peripherals;
import com.jieli.bluetooth.bean.base.BasePacket;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.StartClassBluetoothScanCmd;
import com.jieli.bluetooth.bean.command.StopPeripheralsScanCmd;
import com.jieli.bluetooth.bean.command.UpdatePeripheralsResultCmd;
import com.jieli.bluetooth.bean.parameter.StartPeripheralsScanParam;
import com.jieli.bluetooth.bean.parameter.StopPeripheralsScanParam;
import com.jieli.bluetooth.bean.parameter.UpdateClassBluetoothResultParam;
import com.jieli.bluetooth.bean.response.StartPeripheralsScanResponse;
import com.jieli.bluetooth.bean.response.StopPeripheralsScanResponse;
import com.jieli.bluetooth.interfaces.command.ICmdHandler;
import com.jieli.bluetooth.tool.CommandHelper;
import com.jieli.bluetooth.utils.CHexConver;

import java.nio.charset.StandardCharsets;

public class EmitterCmdHandler implements ICmdHandler {
    @Override
    public CommandBase parseDataToCmd(BluetoothDevice device, BasePacket data) {
        if (null == data) {
            return null;
        }

        // 18: start scan, 20: stop scan, 19: scan result update
        if (data.getOpCode() == 18
            || data.getOpCode() == 20
            || data.getOpCode() == 19) {
            byte[] pl = data.getParamData();
            if (data.getType() == 1) { // tx
                CommandBase cmd;
                switch (data.getOpCode()) {
                    case 18:
                        // The scan time comes from the first two payload bytes through
                        // CHexConver.bytesToShort. A payload shorter than two bytes leaves it at
                        // 0.
                        int time = 0;
                        if (null != pl && pl.length >= 2) {
                            time = CHexConver.bytesToShort(pl[0], pl[1]);
                        }
                        cmd = new StartClassBluetoothScanCmd(new StartPeripheralsScanParam((short) time));
                        break;
                    case 20:
                        // The stop type is the first payload byte as converted by
                        // CHexConver.byteToInt. It is 0 when the payload is null or empty.
                        int type = 0;
                        if (null != pl && pl.length > 0) {
                            type = CHexConver.byteToInt(pl[0]);
                        }
                        cmd = new StopPeripheralsScanCmd(new StopPeripheralsScanParam(type));
                        break;
                    case 19:
                        // Payload layout: bytes 0 to 3 hold the class type, 4 to 9 the address, 10
                        // the RSSI, 11 the name length, and the UTF-8 name starts at 12. With
                        // fewer than 12 bytes, an empty Peripherals is sent on.
                        Peripherals peripherals = new Peripherals();
                        if (null != pl && pl.length > 11) {
                            byte[] classTypeBytes = new byte[4];
                            System.arraycopy(pl, 0, classTypeBytes, 0, 4);
                            peripherals.setClassType(CHexConver.bytesToInt(classTypeBytes));
                            byte[] macAddrByte = new byte[6];
                            System.arraycopy(pl, 4, macAddrByte, 0, 6);
                            peripherals.setAddressData(macAddrByte);
                            peripherals.setRssi(CHexConver.byteToInt(pl[10]));
                            int nameLen = CHexConver.byteToInt(pl[11]);
                            // The name is read only if it fits completely. For example, a 15-byte
                            // payload with name length 3 gives 12 + 3 = 15, which is not more than
                            // 15, so the name is read. With name length 4 the total is 16, which
                            // is more than 15, so the name stays unset.
                            if (12 + nameLen <= pl.length) {
                                peripherals.setName(new String(pl, 12, nameLen, StandardCharsets.UTF_8));
                            }
                        }
                        cmd = new UpdatePeripheralsResultCmd(new UpdateClassBluetoothResultParam(peripherals));
                        break;
                    default:
                        return null;
                }
                cmd.setOpCodeSn(data.getOpCodeSn());
                return cmd;
            } else {
                CommandBase command = CommandHelper.getInstance().getCommand(device, data.getOpCode(), data.getOpCodeSn());
                if (data.getOpCode() == 18) {
                    // The result is the first payload byte, or 0xff when the payload is null or
                    // empty.
                    byte res = null != pl && pl.length > 0 ? pl[0] : (byte) 0xff;
                    StartPeripheralsScanResponse response = new StartPeripheralsScanResponse(res);
                    response.setRawData(pl);
                    if (null != command) {
                        StartClassBluetoothScanCmd cmd = (StartClassBluetoothScanCmd) command;
                        cmd.setStatus(data.getStatus());
                        cmd.setResponse(response);
                        return cmd;
                    } else {
                        // With no matching request, the placeholder uses a scan time of 0 and
                        // takes the packet's sequence number.
                        StartClassBluetoothScanCmd cmd = new StartClassBluetoothScanCmd(new StartPeripheralsScanParam((short) 0));
                        cmd.setOpCodeSn(data.getOpCodeSn());
                        cmd.setStatus(data.getStatus());
                        cmd.setResponse(response);
                        return cmd;
                    }
                } else if (data.getOpCode() == 20) {
                    // The stop result defaults to 0 when the payload is null or empty.
                    int res = 0;
                    if (null != pl && pl.length > 0) {
                        res = CHexConver.byteToInt(pl[0]);
                    }
                    StopPeripheralsScanResponse response = new StopPeripheralsScanResponse(res);
                    response.setRawData(pl);
                    if (null != command) {
                        StopPeripheralsScanCmd cmd = (StopPeripheralsScanCmd) command;
                        cmd.setStatus(data.getStatus());
                        cmd.setResponse(response);
                        return cmd;
                    } else {
                        StopPeripheralsScanCmd cmd = new StopPeripheralsScanCmd(new StopPeripheralsScanParam(0));
                        cmd.setOpCodeSn(data.getOpCodeSn());
                        cmd.setStatus(data.getStatus());
                        cmd.setResponse(response);
                        return cmd;
                    }
                }
            }
        }
        // Reached for other opcodes and for replies with opcode 19.
        return null;
    }
}
