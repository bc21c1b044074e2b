/*
 * Carries one health message as a type byte, a version byte and a body, and converts between that
 * layout and fields. Subclasses build the body with their own static encoder before calling the
 * three-value constructor, and override parseData to split the body further. The byte-array
 * constructor calls parseData, so a subclass override runs during construction.
 */
package com.jieli.bluetooth.bean.command.health.message;

import com.jieli.bluetooth.interfaces.IDataOp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BaseInfo implements IDataOp {
    public static final int MESSAGE_TYPE_GPS = 0;
    public static final int MESSAGE_TYPE_WEATHER = 1;
    public static final int MESSAGE_TYPE_NOTIFY_MSG = 2;
    public static final int MESSAGE_TYPE_REMOVE_MSG = 3;
    public static final int HEALTH_DATA_VERSION = 0;

    private int type;
    private int version;
    private byte[] messageData;

    public BaseInfo(byte[] data){
        parseData(data);
    }

    public BaseInfo(int type, int version, byte[] data) {
        this.type = type;
        this.version = version;
        this.messageData = data;
    }

    public byte[] getMessageData() {
        return messageData;
    }

    public int getType() {
        return type;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public int parseData(byte[] data) {
        // The body is reset first so it is never null after parsing. For {2, 0, 5, 7} the result
        // is type 2, version 0, body {5, 7}, and the method returns 4.
        messageData = new byte[0];
        if (null == data || data.length == 0) return 0;
        if (data.length < 2) return -1;
        type = data[0];
        version = data[1];
        if (data.length > 2) {
            messageData = new byte[data.length - 2];
            System.arraycopy(data, 2, messageData, 0, messageData.length);
        }
        return data.length;
    }

    @Override
    public byte[] toData() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            baos.write(type);
            baos.write(version);
            // A null body still produces the two-byte header.
            if (messageData != null) baos.write(messageData);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return baos.toByteArray();
    }
}
