/*
 * Carries a device's volume settings: a quantity value, the current and maximum volume, a
 * volume-sync flag and a low-power connection limit. parseData reads these from a byte payload of
 * three to five bytes. toData always writes five bytes back. writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package com.jieli.bluetooth.bean.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.jieli.bluetooth.interfaces.IDataOp;
import com.jieli.bluetooth.utils.CHexConver;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * 音量系统参数信息
 */
public class SystemInfo implements IDataOp, Parcelable {
    private int quantity;   //可用1个表示高低，多了则表示不同梯度的可用
    private int volume;     //当前音量
    private int maxVol;     //最大音量
    private boolean supportVolumeSync = false;   //音量同步是否支持
    /**
     * Starts at 30 and keeps that value when a payload has no fifth byte.
     */
    private int lowPowerLimit = 30; //连接电池电量限制，0表示支持，其余表示限制多少电低时不允许连接2代设备

    public SystemInfo() {

    }

    public int getLowPowerLimit() {
        return lowPowerLimit;
    }

    public int getMaxVol() {
        return maxVol;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getVolume() {
        return volume;
    }

    public boolean isSupportVolumeSync() {
        return supportVolumeSync;
    }

    /**
     * Returns the number of bytes consumed. It is 0 when fewer than three bytes are given, and
     * otherwise 3, 4 or 5 depending on which optional bytes exist. Bytes after the fifth are
     * ignored.
     */
    @Override
    public int parseData(byte[] data) {
        if (null == data || data.length < 3)
            return 0;
        // ByteBuffer keeps the read position, so each optional field is read only when remaining()
        // shows another byte.
        ByteBuffer buffer = ByteBuffer.wrap(data);
        quantity = CHexConver.byteToInt(buffer.get());
        volume = CHexConver.byteToInt(buffer.get());
        maxVol = CHexConver.byteToInt(buffer.get());
        if (buffer.remaining() > 0) {
            // Only bit index 0 of the fourth byte is used for the sync flag.
            supportVolumeSync = CHexConver.checkBitValue(buffer.get(), 0);
        }
        if (buffer.remaining() > 0) {
            lowPowerLimit = CHexConver.byteToInt(buffer.get());
        }
        // For example, a four-byte payload leaves the position at 4, and lowPowerLimit keeps its
        // previous value.
        return buffer.position();
    }

    /**
     * Each setter returns this so that calls can be chained.
     */
    public SystemInfo setLowPowerLimit(int lowPowerLimit) {
        this.lowPowerLimit = lowPowerLimit;
        return this;
    }

    public SystemInfo setMaxVol(int maxVol) {
        this.maxVol = maxVol;
        return this;
    }

    public SystemInfo setQuantity(int quantity) {
        this.quantity = quantity;
        return this;
    }

    public SystemInfo setSupportVolumeSync(boolean supportVolumeSync) {
        this.supportVolumeSync = supportVolumeSync;
        return this;
    }

    public SystemInfo setVolume(int volume) {
        this.volume = volume;
        return this;
    }

    /**
     * Writes all five fields in the order parseData reads them. ByteArrayOutputStream.write keeps
     * only the low eight bits of each int.
     */
    @Override
    public byte[] toData() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        outputStream.write(quantity);
        outputStream.write(volume);
        outputStream.write(maxVol);
        // The sync flag goes to bit index 0 of an otherwise zero byte, which matches how parseData
        // reads it.
        byte byte0 = 0;
        byte0 = CHexConver.setBitValue(byte0, 0, supportVolumeSync);
        outputStream.write(byte0);
        outputStream.write(lowPowerLimit);
        return outputStream.toByteArray();
    }

    @Override
    public String toString() {
        return "SystemInfo{" +
                "quantity=" + quantity +
                ", volume=" + volume +
                ", maxVol=" + maxVol +
                ", supportVolumeSync=" + supportVolumeSync +
                ", lowPowerLimit=" + lowPowerLimit +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The three volume ints, the flag byte and the limit int must be read back in this same
        // order by the Parcel constructor.
        dest.writeInt(this.quantity);
        dest.writeInt(this.volume);
        dest.writeInt(this.maxVol);
        dest.writeByte(this.supportVolumeSync ? (byte) 1 : (byte) 0);
        dest.writeInt(this.lowPowerLimit);
    }

    public SystemInfo(Parcel in) {
        this.quantity = in.readInt();
        this.volume = in.readInt();
        this.maxVol = in.readInt();
        this.supportVolumeSync = in.readByte() != 0;
        this.lowPowerLimit = in.readInt();
    }

    public static final Creator<SystemInfo> CREATOR = new Creator<SystemInfo>() {
        @Override
        public SystemInfo createFromParcel(Parcel source) {
            return new SystemInfo(source);
        }

        @Override
        public SystemInfo[] newArray(int size) {
            return new SystemInfo[size];
        }
    };
}
