/*
 * Encodes a scan request for the broadcast scan opcode as one action byte (stop, start or query
 * status) and decodes it back. toString names the action through printfAction.
 */
package com.jieli.bluetooth.bean.command.auracast.param;

import com.jieli.bluetooth.bean.command.auracast.AuracastAssistantCmd;
import com.jieli.bluetooth.utils.CHexConver;

public class ScanParam extends AuracastAssistantCmd.Param {

    /**
     * 停止扫描
     */
    public static final int ACTION_STOP_SCAN = 0;
    /**
     * 开启扫描
     */
    public static final int ACTION_START_SCAN = 1;
    /**
     * 查询搜索状态
     */
    public static final int ACTION_QUERY_SEARCH_STATUS = 2;

    private int action;

    public ScanParam() {
        // Without an argument the request stops scanning.
        this(ACTION_STOP_SCAN);
    }

    public ScanParam(int action) {
        super(AuracastAssistantCmd.OP_SCAN_AURACAST_BROADCAST, new byte[]{CHexConver.intToByte(action)});
        this.action = action;
    }

    public int getAction() {
        return action;
    }

    @Override
    public int parseData(byte[] data) {
        int dataOffset = super.parseData(data);
        if (dataOffset <= 0) return dataOffset;
        // Frames whose op is not 1 are rejected with 0 before the parameter is read.
        if (getOp() != 1) return 0;
        byte[] param = getParameter();
        // 数据为空 或者 长度小于1
        if (param == null || param.length < 1) return 0;
        // On every early return above, action keeps its previous value.
        action = CHexConver.byteToInt(param[0]);

        return dataOffset;
    }

    /**
     * Values that match no constant print with their number, so 5 gives UNKNOWN_ACTION(5).
     */
    private static String printfAction(int action) {
        switch (action) {
            case ACTION_START_SCAN: return "ACTION_START_SCAN(1)";
            case ACTION_STOP_SCAN:  return "ACTION_STOP_SCAN(0)";
            case ACTION_QUERY_SEARCH_STATUS: return "ACTION_QUERY_SEARCH_STATUS(2)";
            default:
                return "UNKNOWN_ACTION("+action+")";
        }
    }

    @Override
    public String toString() {
        return "ScanParam{" +
                "action=" + printfAction(action) +
                '}';
    }
}
