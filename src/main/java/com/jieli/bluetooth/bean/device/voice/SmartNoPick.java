/*
 * Holds a voice feature setting made of an on/off switch, a sensitivity and a close time, and
 * converts it to and from a byte packet. Every setter records the field it touched as a bit in op.
 * toRawData uses that mask to choose which fields to send, so the mask must reflect the changes
 * before encoding. parseRawData decodes either one field or all three, and marks the same bits
 * through the setters.
 */
package com.jieli.bluetooth.bean.device.voice;

import com.jieli.bluetooth.utils.CHexConver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class SmartNoPick extends VoiceFunc {

    public static final int SENSITIVITY_HIGH = 0, SENSITIVITY_LOW = 1;

    public static final int CLOSE_TIME_NONE = 0, CLOSE_TIME_SHORT = 1, CLOSE_TIME_STANDARD = 2, CLOSE_TIME_LONG = 3;

    private int op;// 按位取值， bit0——功能开关，bit1——灵敏度选项， bit2——关闭时长
    private boolean isOn;

    private int sensitivity;
    private int closeTime;


    public SmartNoPick() {
        super(2);
    }

    /**
     * ORs bit index into op; for example, op 1 with index 2 gives 5, and both branches give the
     * same result.
     */
    private void setOpByIndex(int index) {
        if (getOp() == 0) {
            setOp(1 << index);
        } else {
            setOp(getOp() | (1 << index));
        }
    }

    public int getCloseTime() {
        return closeTime;
    }

    public int getOp() {
        return op;
    }

    public int getSensitivity() {
        return sensitivity;
    }

    public boolean isOn() {
        return isOn;
    }

    @Override
    public void parseRawData(byte[] rawData) {
        if (rawData == null || rawData.length == 0) return;
        // Only version 0 is decoded; for any other version only the version is stored.
        setVersion(CHexConver.byteToInt(rawData[0]));
        if (getVersion() == 0) {
            if (rawData.length < 2) return;
            // Field selector: ids 0, 1 and 2 carry one value byte each, and 0xFF carries all three
            // values.
            int funcId = CHexConver.byteToInt(rawData[1]);
            switch (funcId) {
                case 0: {
                    if (rawData.length > 2) {
                        setOpByIndex(0);
                        setOn(CHexConver.byteToInt(rawData[2]) == 1);
                    }
                }
                break;
                case 1: {
                    if (rawData.length > 2) {
                        setOpByIndex(1);
                        setSensitivity(CHexConver.byteToInt(rawData[2]));
                    }
                }
                break;
                case 2: {
                    if (rawData.length > 2) {
                        setOpByIndex(2);
                        setCloseTime(CHexConver.byteToInt(rawData[2]));
                    }
                }
                break;
                case 0xFF: {
                    // Needs the version byte, the id and three values, which is at least 5 bytes.
                    if (rawData.length > 4) {
                        // Storing 0xFF sets bits 0 to 2 along with higher bits, so a later encode
                        // sends all three fields.
                        setOp(funcId);
                        setOn(CHexConver.byteToInt(rawData[2]) == 1);
                        setSensitivity(CHexConver.byteToInt(rawData[3]));
                        setCloseTime(CHexConver.byteToInt(rawData[4]));
                    }
                }
                break;
            }
        }
    }


    public void setCloseTime(int closeTime) {
        this.closeTime = closeTime;
        setOpByIndex(2);
    }

    public void setOn(boolean on) {
        isOn = on;
        setOpByIndex(0);
    }

    /**
     * Replaces the whole mask; setOp(0) clears the record of touched fields.
     */
    public void setOp(int op) {
        this.op = op;
    }

    public void setSensitivity(int sensitivity) {
        this.sensitivity = sensitivity;
        setOpByIndex(1);
    }


    @Override
    public byte[] toRawData() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The packet always starts with the version byte; for a non-zero version that byte is the
        // whole packet.
        baos.write(getVersion());
        if (getVersion() == 0) {
            boolean set_on = (op & 0x01) == 1;
            boolean set_sty = (op >> 1 & 0x01) == 1;
            boolean set_ct = (op >> 2 & 0x01) == 1;
            try {
                // With all three bits set, it sends id 0xFF plus three bytes. Otherwise it sends
                // only the first set field in the order on, sensitivity, close time; for example,
                // op 6 (bits 1 and 2) sends only id 1 and the sensitivity. With op 0 only the
                // version byte goes out.
                if (set_on && set_sty && set_ct) {
                    baos.write(0xFF);
                    baos.write(new byte[]{
                            CHexConver.intToByte(isOn ? 1 : 0),
                            CHexConver.intToByte(sensitivity),
                            CHexConver.intToByte(closeTime)
                    });
                } else if (set_on) {
                    baos.write(0);
                    baos.write(isOn ? 1 : 0);
                } else if (set_sty) {
                    baos.write(1);
                    // write(int) keeps only the low 8 bits, so values above 255 lose their upper
                    // bits.
                    baos.write(sensitivity);
                } else if (set_ct) {
                    baos.write(2);
                    baos.write(closeTime);
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return baos.toByteArray();
    }

    @Override
    public String toString() {
        return "SmartNoPick{" +
                "version=" + getVersion() +
                ", isOn=" + isOn +
                ", sensitivity=" + sensitivity +
                ", closeTime=" + closeTime +
                '}';
    }
}
