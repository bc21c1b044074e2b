/*
 * Holds a device's OTA upgrade options: double-backup support, whether a bootloader is needed, a
 * single-backup mode number and reuse-space support. parseData reads them from up to four bytes,
 * one per field in that order, and stops when the input runs out. toData always emits those four
 * bytes in the same order. Writing to and reading from a Parcel use a matching fixed order. Unlike
 * the other beans here, the setters return nothing and cannot be chained.
 */
package com.jieli.bluetooth.bean.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.jieli.bluetooth.interfaces.IDataOp;
import com.jieli.bluetooth.utils.CHexConver;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * OTA配置信息类
 */
public class OTASettings implements IDataOp, Parcelable {

    private boolean isSupportDoubleBackup; //是否支持双备份OTA
    private boolean isNeedBootLoader; //是否需要bootloader升级
    /**
     * This is a plain number taken from one byte by parseData; toData writes its low byte back.
     */
    private int singleBackupOtaWay;
    private boolean isSupportReuseSpaceOTA; //是否支持空间复用OTA

    public OTASettings() {
    }

    public int getSingleBackupOtaWay() {
        return singleBackupOtaWay;
    }

    public boolean isNeedBootLoader() {
        return isNeedBootLoader;
    }

    public boolean isSupportDoubleBackup() {
        return isSupportDoubleBackup;
    }

    public boolean isSupportReuseSpaceOTA() {
        return isSupportReuseSpaceOTA;
    }

    /**
     * 解析数据
     *
     * @param data 数据
     * @return 输入数据中生效的数据长度
     */
    @Override
    public int parseData(byte[] data) {
        // Empty or null input changes nothing and reports 0 bytes consumed.
        if(null == data || data.length < 1) return 0;
        ByteBuffer buffer = ByteBuffer.wrap(data);
        // Only a byte exactly equal to 1 means true; 0, 2 or any other value gives false.
        setSupportDoubleBackup((int) buffer.get() == 1);
        // Each later byte is optional, so a 2-byte payload sets the first two fields, leaves the
        // other two unchanged and returns 2.
        if(buffer.hasRemaining()){
            setNeedBootLoader((int) buffer.get() == 1);
        }
        if(buffer.hasRemaining()){
            setSingleBackupOtaWay(CHexConver.byteToInt(buffer.get()));
        }
        if(buffer.hasRemaining()){
            // Only bit 0 of the fourth byte is used, as tested by CHexConver.checkBitValue; the
            // other bits are ignored.
            setSupportReuseSpaceOTA(CHexConver.checkBitValue(buffer.get(), 0));
        }
        return buffer.position();
    }

    public void setNeedBootLoader(boolean needBootLoader) {
        isNeedBootLoader = needBootLoader;
    }

    public void setSingleBackupOtaWay(int singleBackupOtaWay) {
        this.singleBackupOtaWay = singleBackupOtaWay;
    }

    public void setSupportDoubleBackup(boolean supportDoubleBackup) {
        isSupportDoubleBackup = supportDoubleBackup;
    }

    public void setSupportReuseSpaceOTA(boolean supportReuseSpaceOTA) {
        isSupportReuseSpaceOTA = supportReuseSpaceOTA;
    }

    @Override
    public byte[] toData() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byteArrayOutputStream.write(isSupportDoubleBackup ? (byte) 1 : (byte) 0);
        byteArrayOutputStream.write(isNeedBootLoader ? (byte)1 : (byte)0);
        // ByteArrayOutputStream.write(int) keeps only the low 8 bits, so a value of 258 would be
        // written as 2.
        byteArrayOutputStream.write(singleBackupOtaWay);
        // Builds a byte whose bit 0 alone carries the flag, mirroring the single bit that
        // parseData reads.
        byteArrayOutputStream.write(CHexConver.setBitValue((byte)0, 0, isSupportReuseSpaceOTA));
        return byteArrayOutputStream.toByteArray();
    }

    @Override
    public String toString() {
        return "OTASettings{" +
                "isSupportDoubleBackup=" + isSupportDoubleBackup +
                ", isNeedBootLoader=" + isNeedBootLoader +
                ", singleBackupOtaWay=" + singleBackupOtaWay +
                ", isSupportReuseSpaceOTA=" + isSupportReuseSpaceOTA +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order must match the Parcel constructor, which reads the mode as an int
        // between the booleans.
        dest.writeByte(this.isSupportDoubleBackup ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isNeedBootLoader ? (byte) 1 : (byte) 0);
        dest.writeInt(this.singleBackupOtaWay);
        dest.writeByte(this.isSupportReuseSpaceOTA ? (byte) 1 : (byte) 0);
    }

    public OTASettings(Parcel in) {
        this.isSupportDoubleBackup = in.readByte() != 0;
        this.isNeedBootLoader = in.readByte() != 0;
        this.singleBackupOtaWay = in.readInt();
        this.isSupportReuseSpaceOTA = in.readByte() != 0;
    }

    public static final Creator<OTASettings> CREATOR = new Creator<OTASettings>() {
        @Override
        public OTASettings createFromParcel(Parcel source) {
            return new OTASettings(source);
        }

        @Override
        public OTASettings[] newArray(int size) {
            return new OTASettings[size];
        }
    };
}
