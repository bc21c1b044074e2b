/*
 * Describes a transmitter as a support flag and a status value packed into one byte. The low
 * nibble holds support and the high nibble holds status. parseData splits the byte with the
 * chained setters, toData recombines it, and the Parcel methods copy both fields in matching
 * order.
 */
package com.jieli.bluetooth.bean.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.jieli.bluetooth.interfaces.IDataOp;
import com.jieli.bluetooth.utils.CHexConver;

/**
 * 发射器信息
 */
public class TransmitterInfo implements IDataOp, Parcelable {
    public TransmitterInfo() {
    }

    private boolean emitterSupport; //0表示不支持
    /**
     * Parsed from the high nibble, so it ranges from 0 to 15.
     */
    private int emitterStatus;       //0表示未连接，1表示已连接

    public int getEmitterStatus() {
        return emitterStatus;
    }

    public boolean isEmitterSupport() {
        return emitterSupport;
    }

    /**
     * Consumes exactly one byte, or none when the input is null or empty. For example, 0x21 gives
     * support true and status 2.
     */
    @Override
    public int parseData(byte[] data) {
        if (null == data || data.length < 1) {
            return 0;
        }
        // The byte is sign-extended into the int, but the 0x0f masks below keep only the two
        // nibbles.
        int value = data[0];
        // Support is true only when the low nibble equals exactly 1. A low nibble of 3, for
        // example, yields false.
        setEmitterSupport((value & 0x0f) == 1)
                .setEmitterStatus((value >> 4) & 0x0f);
        return 1;
    }

    public TransmitterInfo setEmitterStatus(int emitterStatus) {
        this.emitterStatus = emitterStatus;
        return this;
    }

    public TransmitterInfo setEmitterSupport(boolean emitterSupport) {
        this.emitterSupport = emitterSupport;
        return this;
    }

    /**
     * Support becomes 0x01 in the low nibble and status is shifted into the high nibble. Support
     * true with status 1 gives 0x11.
     */
    @Override
    public byte[] toData() {
        byte[] result = new byte[1];
        int value = 0, tmp;
        tmp = emitterSupport ? 0x01 : 0x00;
        value |= tmp;
        tmp = emitterStatus << 4;
        value |= tmp;
        result[0] = CHexConver.intToByte(value);
        return result;
    }

    @Override
    public String toString() {
        return "TransmitterInfo{" +
                "emitterSupport=" + emitterSupport +
                ", emitterStatus=" + emitterStatus +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag byte comes before the status int, and the Parcel constructor reads them in that
        // order.
        dest.writeByte(this.emitterSupport ? (byte) 1 : (byte) 0);
        dest.writeInt(this.emitterStatus);
    }

    public TransmitterInfo(Parcel in) {
        this.emitterSupport = in.readByte() != 0;
        this.emitterStatus = in.readInt();
    }

    public static final Creator<TransmitterInfo> CREATOR = new Creator<TransmitterInfo>() {
        @Override
        public TransmitterInfo createFromParcel(Parcel source) {
            return new TransmitterInfo(source);
        }

        @Override
        public TransmitterInfo[] newArray(int size) {
            return new TransmitterInfo[size];
        }
    };
}
