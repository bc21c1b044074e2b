/*
 * Builds the fixed 11-byte command that sets one frequency's gain. It holds 0x51, a two-byte
 * length of 8, a flag byte, the reserved byte, the frequency as two big-endian bytes and the gain
 * as a four-byte big-endian float. Setters return this so calls can be chained before
 * getPacketData.
 */
package com.jieli.bluetooth.bean.device.hearing;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class HearingFrequencyInfo {
    private static final byte CMD_HEARING_ASSIST_ADJUST = 0x51;
    private boolean leftChannelSwitch = false, rightChannelSwitch = false;
    private int channel, frequency;
    private float gain;
    private byte reserved;

    public byte[] getPacketData() {
        byte[] commandData = new byte[11];
        commandData[0] = CMD_HEARING_ASSIST_ADJUST;
        commandData[1] = (byte) 0;
        commandData[2] = 8;
        // Bit 0 is the low bit of channel, bit 1 the left switch and bit 2 the right switch, so
        // channel 1 with only the left switch on gives 0x03.
        commandData[3] = (byte) ((channel & 0x01) + ((leftChannelSwitch ? 1 : 0) << 1) + ((rightChannelSwitch ? 1 : 0) << 2));
        commandData[4] = reserved;
        // Only the low 16 bits of frequency are kept: 1000 becomes 0x03, 0xE8.
        commandData[5] = (byte) (frequency >> 8);
        commandData[6] = (byte) (frequency);
        byte[] gainBytes = ByteBuffer.allocate(4).order(ByteOrder.BIG_ENDIAN).putFloat(gain).array();
        System.arraycopy(gainBytes, 0, commandData, 7, gainBytes.length);
        return commandData;
    }

    public HearingFrequencyInfo setChannel(int channel) {
        this.channel = channel;
        return this;
    }

    public HearingFrequencyInfo setFrequency(int frequency) {
        this.frequency = frequency;
        return this;
    }

    public HearingFrequencyInfo setGain(float gain) {
        this.gain = gain;
        return this;
    }

    public HearingFrequencyInfo setLeftChannelSwitch(boolean leftChannelSwitch) {
        this.leftChannelSwitch = leftChannelSwitch;
        return this;
    }

    public HearingFrequencyInfo setReserved(byte reserved) {
        this.reserved = reserved;
        return this;
    }

    public HearingFrequencyInfo setRightChannelSwitch(boolean rightChannelSwitch) {
        this.rightChannelSwitch = rightChannelSwitch;
        return this;
    }
}
