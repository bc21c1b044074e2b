/*
 * Defines the shared frame for every external-flash operation: one op byte, one flag byte, then an
 * op-specific payload. toData writes the frame, and getParamData returns the same bytes; parseData
 * splits an incoming frame back into the three fields. Subclasses fill the payload in their
 * constructors, then decode it after calling parseData here and checking that the op matches their
 * own.
 */
package com.jieli.bluetooth.bean.parameter.flash;

import com.jieli.bluetooth.bean.base.BaseParameter;
import com.jieli.bluetooth.bean.command.external_flash.ExternalFlashIOCtrlCmd;
import com.jieli.bluetooth.interfaces.IDataOp;
import com.jieli.bluetooth.utils.CHexConver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 外挂FLASH相关操作的参数
 */
public class ExternalFlashIOCtrlParam extends BaseParameter implements IDataOp {
    //命令
    private int op;
    //标志位
    private int flag;
    //数据
    private byte[] payload;

    public ExternalFlashIOCtrlParam() {
        this(0, 0, new byte[0]);
    }

    /**
     * The payload array is stored as given, not copied.
     */
    public ExternalFlashIOCtrlParam(int op, int flag, byte[] payload) {
        this.op = op;
        this.flag = flag;
        this.payload = payload;
    }

    public int getFlag() {
        return flag;
    }

    public int getOp() {
        return op;
    }

    @Override
    public byte[] getParamData() {
        return toData();
    }

    public byte[] getPayload() {
        return payload;
    }

    @Override
    public int parseData(byte[] data) {
        // At least the op and flag bytes must be present; otherwise nothing changes and 0 is
        // returned.
        if (data == null || data.length < 2) {
            return 0;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data);
        op = CHexConver.byteToInt(buffer.get());
        flag = CHexConver.byteToInt(buffer.get());
        payload = new byte[buffer.remaining()];
        if (buffer.remaining() > 0) {
            buffer.get(payload);
        }
        // Returns the full input length as the number of bytes consumed, so a 2-byte frame yields
        // 2 and an empty payload array.
        return data.length;
    }

    @Override
    public byte[] toData() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            // write(int) keeps only the low eight bits, so op or flag values above 255 are
            // truncated; for example, 256 is sent as 0.
            stream.write(op);
            stream.write(flag);
            stream.write(payload);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stream.toByteArray();
    }

    @Override
    public String toString() {
        return "ExternalFlashIOCtrlParam{" +
                "op=" + ExternalFlashIOCtrlCmd.printFlashOpString(op) +
                ", flag=" + flag +
                ", payload=" + CHexConver.byte2HexStr(payload) +
                '}';
    }
}
