/*
 * Response holding an action byte and a length-prefixed payload for one opcode. The constructor
 * packs both through ActionParam.convertPayload, and parseData, after the parent parse, reads them
 * back from the response data. Subclasses fix the opcode and interpret the payload by action.
 */
package com.jieli.bluetooth.bean.command.auracast.response;

import com.jieli.bluetooth.bean.command.auracast.AuracastAssistantCmd;
import com.jieli.bluetooth.bean.command.auracast.param.ActionParam;
import com.jieli.bluetooth.utils.CHexConver;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ActionResponse extends AuracastAssistantCmd.Response {
    /**
     * This is the expected opcode; parseData rejects frames carrying any other op.
     */
    private final int opCode;
    private int action ; // 操作类型
    private byte [] payload;

    public ActionResponse(int opCode) {
        this(opCode, -1, new byte[0]);
    }

    public ActionResponse(int opCode, int action, byte[] payload) {
        super(opCode, ActionParam.convertPayload(action, payload));
        this.opCode = opCode;
        this.action = action;
        this.payload = payload;
    }


    public int getAction() {
        return action;
    }

    public byte[] getPayload() {
        return payload;
    }

    @Override
    public int parseData(byte[] data) {
        int dataOffset = super.parseData(data);
        if (dataOffset <= 0) return dataOffset;
        if (getOp() != opCode) return 0;
        byte[] param = getResponseData();
        // 数据为空 或者 长度小于2
        if (param == null || param.length < 2) return 0;
        ByteBuffer buffer = ByteBuffer.wrap(param);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // The layout is an action byte, a length byte, then len payload bytes. For example, 02 03
        // AA BB CC gives action 2 and payload AA BB CC.
        int actionValue = CHexConver.byteToInt(buffer.get());
        int len = CHexConver.byteToInt(buffer.get());
        // 判断 len 是否有效
        if (len < 0 || len > buffer.remaining()) return 0;
        action = actionValue;
        payload = new byte[len];
        if (len > 0) {
            buffer.get(payload);
        }

        return dataOffset;
    }

    @Override
    public String toString() {
        return "ActionResponse{" +
                "opCode=" + opCode +
                ", op=" + getOp() +
                ", action=" + action +
                ", payload=" + CHexConver.byte2HexStr(payload) +
                '}';
    }
}
