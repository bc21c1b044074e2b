/*
 * Adds a second layer to the Param body for ops that carry an action: the parameter bytes are the
 * action, the payload length, then the payload. Constructors encode this layout through
 * convertPayload. parseData checks the op against the fixed opCode before splitting the action and
 * payload back out, so subclasses only need to choose an op and an action.
 */
package com.jieli.bluetooth.bean.command.auracast.param;

import com.jieli.bluetooth.bean.command.auracast.AuracastAssistantCmd;
import com.jieli.bluetooth.utils.CHexConver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Auracast通用操作命令，格式： OP:1Byte, ACTION:1Byte, length:1Byte 参数（可变长度）:length Bytes
 */
public class ActionParam extends AuracastAssistantCmd.Param {
    /**
     * The op this instance expects. parseData rejects frames with a different op, while getOp
     * reports whatever op was parsed.
     */
    private final int opCode;
    private int action;
    private byte[] payload;

    /**
     * Action -1 is written as the byte FF, because only the low 8 bits are kept.
     */
    public ActionParam(int op) {
        this(op, -1, new byte[0]);
    }

    public ActionParam(int op, int action, byte[] payload) {
        super(op, convertPayload(action, payload));
        this.opCode = op;
        this.action = action;
        this.payload = payload;
    }

    /**
     * Writes action, length, payload. For example, action 1 with payload AA BB gives 01 02 AA BB,
     * and a null payload gives 01 00. A length above 255 keeps only its low byte, so it no longer
     * matches the bytes that follow.
     */
    public static byte[] convertPayload(int action, byte[] payload) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(action);
        int len = payload == null ? 0 : payload.length;
        baos.write(len);
        if (len > 0) {
            try {
                baos.write(payload);
            } catch (IOException e) {/**/}
        }
        return baos.toByteArray();
    }

    public int getAction() {
        return action;
    }

    public byte[] getPayload() {
        return payload;
    }

    @Override
    public int parseData(byte[] data) {
        int offset = super.parseData(data);
        if (offset > 0) {
            // A frame for another op, or a body shorter than the action and length bytes, fails
            // with 0 and leaves action and payload unchanged.
            if (getOp() != opCode) return 0;
            byte[] paramData = getParameter();
            if (null == paramData || paramData.length < 2) return 0;
            ByteBuffer buffer = ByteBuffer.wrap(paramData);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            int action = CHexConver.byteToInt(buffer.get());
            int len = CHexConver.byteToInt(buffer.get());
            // The declared length must fit in the bytes that follow; any trailing bytes beyond it
            // are ignored.
            if (len < 0 || len > buffer.remaining()) return 0;
            this.action = action;
            this.payload = new byte[len];
            if (len > 0) {
                buffer.get(this.payload);
            }
        }
        return offset;
    }

    @Override
    public String toString() {
        return "ActionParam{" +
                "opCode=" + opCode +
                ", op=" + getOp() +
                ", action=" + action +
                ", payload=" + CHexConver.byte2HexStr(payload) +
                '}';
    }
}
