/*
 * Carries a single action byte for the reboot-device opcode. The constructor encodes the action as
 * the only parameter byte, and parseData reads it back from the first parameter byte.
 */
package com.jieli.bluetooth.bean.command.auracast.param;

import com.jieli.bluetooth.bean.command.auracast.AuracastAssistantCmd;
import com.jieli.bluetooth.utils.CHexConver;

/**
 * 重启设备 REBOOT 的参数
 */
public class RebootParam extends AuracastAssistantCmd.Param {
    private int action;

    public RebootParam() {
        // The no-argument form uses action 1.
        this(1);
    }

    public RebootParam(int action) {
        super(AuracastAssistantCmd.OP_REBOOT_DEVICE, new byte[]{CHexConver.intToByte(action)});
        this.action = action;
    }

    public int getAction() {
        return action;
    }

    @Override
    public int parseData(byte[] data) {
        // A zero or negative parent result is returned as is, and action only changes once the
        // parameter check passes.
        int dataOffset = super.parseData(data);
        if (dataOffset <= 0) return dataOffset;
        byte[] param = getParameter();
        // 数据为空 或者 长度小于1
        if (param == null || param.length < 1) return 0;
        action = CHexConver.byteToInt(param[0]);

        return dataOffset;
    }

    @Override
    public String toString() {
        return "RebootParam{" +
                "action=" + action +
                '}';
    }
}
