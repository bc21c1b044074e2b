/*
 * Holds the on/off state of the left and right hearing channels and packs it into a four-byte
 * command: 0x53, a two-byte big-endian length of 1, then a flag byte.
 */
package com.jieli.bluetooth.bean.device.hearing;

public class HearingChannelsStatus {
    private static final byte CMD_HEARING_CHANNEL_INFO = 0x53;
    Boolean leftChannelStatus;
    Boolean rightChannelStatus;
    public Boolean getLeftChannelStatus() {
        return leftChannelStatus;
    }

    public byte[] getPacketData() {
        byte command = CMD_HEARING_CHANNEL_INFO;
        byte length = 1;
        // Bit 0 is left and bit 1 is right, so left on and right off gives 0x01, and both on gives
        // 0x03. Both fields are Boolean objects unboxed here, so each must be set before this
        // call.
        byte gainChannel = (byte) ((leftChannelStatus ? 1 : 0) | (rightChannelStatus ? (1 << 1) : 0));
        return new byte[]{
                command, (byte) (length >> 8), (byte) (length),
                gainChannel
        };
    }

    public Boolean getRightChannelStatus() {
        return rightChannelStatus;
    }

    public void setLeftChannelStatus(Boolean leftChannelStatus) {
        this.leftChannelStatus = leftChannelStatus;
    }

    public void setRightChannelStatus(Boolean rightChannelStatus) {
        this.rightChannelStatus = rightChannelStatus;
    }

    @Override
    public String toString() {
        return "HearingChannelsInfo{" +
                "leftChannelStatus=" + leftChannelStatus +
                ", rightChannelStatus=" + rightChannelStatus +
                '}';
    }
}
