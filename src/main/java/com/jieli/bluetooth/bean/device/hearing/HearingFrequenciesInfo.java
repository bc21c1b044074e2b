/*
 * Packs per-band hearing gains for the left and right channels into one command frame.
 * getPacketData turns each float array into big-endian bytes. It then writes a four-byte header
 * and appends the left bytes, the right bytes or both, according to gainsType, which defaults to
 * both.
 */
package com.jieli.bluetooth.bean.device.hearing;

import com.jieli.bluetooth.utils.JL_Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;

public class HearingFrequenciesInfo {
    /**
     * gainsType values: 0 sends only left gains, 1 only right gains, 2 both.
     */
    private final int GAINS_TYPE_ONLY_LEFT = 0;
    private final int GAINS_TYPE_ONLY_RIGHT = 1;
    private final int GAINS_TYPE_ALL = 2;
    private static final byte CMD_HEARING_ASSIST_UPDATE = 0x52;
    private int gainsType = GAINS_TYPE_ALL;
    private float[] leftGains = new float[0];
    private float[] rightGains = new float[0];

    public byte[] getPacketData() {
        // With both arrays empty there is nothing to send, so null is returned instead of a frame,
        // and callers must handle that.
        if (leftGains.length <= 0 && rightGains.length <= 0) {
            JL_Log.e(getClass().getSimpleName(), "No gain data");
            return null;
        }
        // Each float takes four bytes, written big-endian through a FloatBuffer view; the backing
        // array then holds the encoded bytes.
        ByteBuffer buffer = ByteBuffer.allocate(leftGains.length * 4)
                .order(ByteOrder.BIG_ENDIAN);
        FloatBuffer floatBuffer = buffer.asFloatBuffer();
        floatBuffer.put(leftGains);
        byte[] leftGainBytes = buffer.array();

        buffer = ByteBuffer.allocate(rightGains.length * 4)
                .order(ByteOrder.BIG_ENDIAN);
        floatBuffer = buffer.asFloatBuffer();
        floatBuffer.put(rightGains);
        byte[] rightGainBytes = buffer.array();

        // The length field counts the gain bytes of both arrays. For example, two left and three
        // right gains give 20, stored as 0x00, 0x14, in a 24-byte frame.
        int length = leftGainBytes.length + rightGainBytes.length;
        byte[] sendGainData = new byte[4 + length];
        sendGainData[0] = CMD_HEARING_ASSIST_UPDATE;
        sendGainData[1] = (byte) (length >> 8);
        sendGainData[2] = (byte) (length);
        sendGainData[3] = (byte) (gainsType & 0xff);
        int lastIndex = 4;
        if (gainsType == GAINS_TYPE_ONLY_LEFT || gainsType == GAINS_TYPE_ALL) {
            System.arraycopy(leftGainBytes, 0, sendGainData, lastIndex, leftGainBytes.length);
            // lastIndex moves past the left block so the right gains follow directly; with type 1,
            // they start at index 4.
            lastIndex += leftGainBytes.length;
        }
        if (gainsType == GAINS_TYPE_ONLY_RIGHT || gainsType == GAINS_TYPE_ALL) {
            System.arraycopy(rightGainBytes, 0, sendGainData, lastIndex, rightGainBytes.length);
        }
        return sendGainData;
    }

    public void setGainsType(int gainsType) {
        this.gainsType = gainsType;
    }

    public void setLeftGains(float[] leftGains) {
        this.leftGains = leftGains;
    }

    public void setRightGains(float[] rightGains) {
        this.rightGains = rightGains;
    }

    @Override
    public String toString() {
        return "HearingFrequenciesInfo{" +
                "leftGains=" + Arrays.toString(leftGains) +
                ", rightGains=" + Arrays.toString(rightGains) +
                '}';
    }
}
