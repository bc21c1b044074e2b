/*
 * Scan response for the broadcast-scan opcode holding one status byte, which maps onto the RESULT_
 * constants. parseData fills it from the first response byte.
 */
package com.jieli.bluetooth.bean.command.auracast.response;

import com.jieli.bluetooth.bean.command.auracast.AuracastAssistantCmd;
import com.jieli.bluetooth.utils.CHexConver;

public class ScanResponse extends AuracastAssistantCmd.Response {

    /**
     * 扫描成功
     */
    public static final int RESULT_SUCCESS = 0;
    /**
     * 扫描中
     */
    public static final int RESULT_SCANNING = 1;
    /**
     * 收听广播禁止搜索
     */
    public static final int RESULT_LISTENING_BROADCAST_BAN_SCAN = 2;
    /**
     * 设备繁忙无法开启
     */
    public static final int RESULT_DEVICE_BUSY = 3;

    private int status;

    public ScanResponse() {
        // Status -1 stands until a status byte is parsed.
        this(-1);
    }

    public ScanResponse(int status) {
        super(AuracastAssistantCmd.OP_SCAN_AURACAST_BROADCAST, new byte[]{CHexConver.intToByte(status)});
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public int parseData(byte[] data) {
        int dataOffset = super.parseData(data);
        if (dataOffset <= 0) return dataOffset;
        // Frames whose op is not 1 return 0 before the status is touched.
        if (getOp() != 1) return 0;
        byte[] param = getResponseData();
        // 数据不为空时读取状态
        if (param != null && param.length > 0) {
            status = CHexConver.byteToInt(param[0]);
        }

        return dataOffset;
    }

    @Override
    public String toString() {
        return "ScanResponse{" +
                "status=" + status +
                '}';
    }
}
