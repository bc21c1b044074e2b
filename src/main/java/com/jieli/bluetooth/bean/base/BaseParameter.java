/*
 * Builds the byte payload of a command: an optional one-byte vendor opcode followed by the raw
 * parameter bytes. Setters return the same instance for chaining.
 */
package com.jieli.bluetooth.bean.base;

import com.jieli.bluetooth.interfaces.command.IParamBase;
import com.jieli.bluetooth.utils.CHexConver;

/**
 * 基础命令参数
 */
public class BaseParameter implements IParamBase {
    private int xmOpCode;
    private byte[] paramData;

    @Override
    public byte[] getParamData() {
        if (null != paramData) {
            // The prefix byte is added only when xmOpCode > 0, and only its low 8 bits are kept;
            // e.g. xmOpCode 0x21 with paramData {01, 02} gives {21, 01, 02}.
            byte[] parameterData = new byte[paramData.length + (xmOpCode > 0 ? 1 : 0)];
            int offset = 0;
            if (xmOpCode > 0) {
                byte[] xm_opcode = new byte[]{(byte) xmOpCode};
                System.arraycopy(xm_opcode, 0, parameterData, offset, xm_opcode.length);
                offset += xm_opcode.length;
            }
            System.arraycopy(paramData, 0, parameterData, offset, paramData.length);
            return parameterData;
        }
        // When paramData is null, null is returned even if xmOpCode is set.
        return null;
    }

    public int getXmOpCode() {
        return xmOpCode;
    }

    public BaseParameter setParamData(byte[] paramData) {
        this.paramData = paramData;
        return this;
    }

    public BaseParameter setXmOpCode(int xmOpCode) {
        this.xmOpCode = xmOpCode;
        return this;
    }

    @Override
    public String toString() {
        return "BaseParameter{" +
                "xmOpCode=" + xmOpCode +
                ", paramData=" + CHexConver.byte2HexStr(paramData) +
                '}';
    }
}
