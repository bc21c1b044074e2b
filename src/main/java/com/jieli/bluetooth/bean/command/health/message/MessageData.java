/*
 * Builds and parses a notification message of type MESSAGE_TYPE_NOTIFY_MSG whose body is one
 * sequence byte followed by content bytes. beanToData produces that body for the base header, and
 * parseData splits the base class's body back into seq and data.
 */
package com.jieli.bluetooth.bean.command.health.message;

import com.jieli.bluetooth.utils.CHexConver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class MessageData extends BaseInfo {
    /**
     * These fields have no initializers: the byte-array constructor fills them through parseData
     * while the base constructor runs, and an initializer would reset them afterwards.
     */
    private int seq;
    private byte[] data;

    private static byte[] beanToData(int seq, byte[] data){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            baos.write(seq);
            if (data != null) baos.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return baos.toByteArray();
    }

    public MessageData(byte[] data){
        super(data);
    }

    public MessageData(int seq, byte[] data) {
        super(MESSAGE_TYPE_NOTIFY_MSG, HEALTH_DATA_VERSION, beanToData(seq, data));
        this.seq = seq;
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public int getSeq() {
        return seq;
    }

    @Override
    public int parseData(byte[] data) {
        // seq -1 and empty data mark a message with no body. With body {3, 0x0A, 0x0B}, seq
        // becomes 3 and data becomes {0x0A, 0x0B}.
        seq = -1;
        this.data = new byte[0];
        int result = super.parseData(data);
        if (result > 0) {
            byte[] messageData = getMessageData();
            if (null == messageData || messageData.length == 0) return result;
            seq = CHexConver.byteToInt(messageData[0]);
            if (messageData.length > 1) {
                this.data = new byte[messageData.length - 1];
                System.arraycopy(messageData, 1, this.data, 0, this.data.length);
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return "MessageData{" +
                "seq=" + seq +
                ", data=" + CHexConver.byte2HexStr(data) +
                '}';
    }
}
