/*
 * Builds and parses a remove-message request of type MESSAGE_TYPE_REMOVE_MSG that names an app
 * package and a time. The encoder packs the time and the name as two HealthUtil LTV packets tagged
 * 0 and 1. parseData reads the base body as a four-byte timestamp followed by the package name
 * bytes.
 */
package com.jieli.bluetooth.bean.command.health.message;

import com.jieli.bluetooth.utils.CHexConver;
import com.jieli.bluetooth.utils.HealthUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class RemoveMsg extends BaseInfo {
    private String appPackageName;
    private long timestamp;

    private static byte[] beanToData(String appPackageName, long timestamp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // The timestamp is converted by HealthUtil.time2Int and then CHexConver.intToBigBytes
            // before it is wrapped.
            baos.write(HealthUtil.packLTVPacket2(0, CHexConver.intToBigBytes(HealthUtil.time2Int(timestamp))));
            baos.write(HealthUtil.packLTVPacket2(1, HealthUtil.getData(appPackageName, 31)));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return baos.toByteArray();
    }

    public RemoveMsg(byte[] data) {
        super(data);
    }

    public RemoveMsg(String appPackageName, long timestamp) {
        super(MESSAGE_TYPE_REMOVE_MSG, HEALTH_DATA_VERSION, beanToData(appPackageName, timestamp));
        this.appPackageName = appPackageName;
        this.timestamp = timestamp;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public int parseData(byte[] data) {
        int result = super.parseData(data);
        if (result > 0) {
            byte[] messageData = getMessageData();
            if (null == messageData || messageData.length == 0) return result;
            // A body shorter than four bytes returns -1 while type and version stay set. A body of
            // exactly four bytes leaves appPackageName null.
            if (messageData.length < 4) return -1;
            timestamp = CHexConver.bytesToLong(messageData, 0, 4);
            if (messageData.length > 4) {
                try {
                    // Decoded with the platform default charset.
                    appPackageName = new String(messageData, 4, messageData.length - 4);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
