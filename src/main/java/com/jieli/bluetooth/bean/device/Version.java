/*
 * Holds a firmware version as a 16-bit code and a dotted name built from the code's four nibbles.
 * parseData reads the code from the first two bytes and derives the name. toData writes only the
 * code. The Parcel methods copy both fields in matching order.
 */
package com.jieli.bluetooth.bean.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.jieli.bluetooth.interfaces.IDataOp;
import com.jieli.bluetooth.utils.CHexConver;
import com.jieli.bluetooth.utils.CommonUtil;

import java.nio.ByteBuffer;

/**
 * 系统固件版本信息
 */
public class Version implements IDataOp, Parcelable {
    private String versionName;
    private int versionCode;

    public Version() {
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    /**
     * Consumes two bytes, or none when fewer are given. Any bytes after the first two are ignored.
     */
    @Override
    public int parseData(byte[] data) {
        if (null == data || data.length < 2) {
            return 0;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data);
        // ByteBuffer reads big-endian by default, so data[0] is the high byte. The short is
        // signed, so codes of 0x8000 and above become negative ints.
        versionCode = buffer.getShort();
        versionName = CommonUtil.formatString("%d.%d.%d.%d", versionCode >> 12 & 0x0f, versionCode >> 8 & 0x0f, versionCode >> 4 & 0x0f, versionCode & 0x0f);
        return buffer.position();
    }

    /**
     * Changes only the code. The name is not recomputed, so the two can disagree until the next
     * parseData.
     */
    public Version setVersionCode(int versionCode) {
        this.versionCode = versionCode;
        return this;
    }

    public Version setVersionName(String versionName) {
        this.versionName = versionName;
        return this;
    }

    /**
     * The name is not serialized, so a receiver rebuilds it from the code through parseData.
     */
    @Override
    public byte[] toData() {
        return CHexConver.int2byte2(versionCode);
    }

    @Override
    public String toString() {
        return "Version{" +
                "versionName='" + versionName + '\'' +
                ", versionCode=" + versionCode +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The name string is written before the code int, and the Parcel constructor reads them in
        // that order.
        dest.writeString(this.versionName);
        dest.writeInt(this.versionCode);
    }

    public Version(Parcel in) {
        this.versionName = in.readString();
        this.versionCode = in.readInt();
    }

    public static final Creator<Version> CREATOR = new Creator<Version>() {
        @Override
        public Version createFromParcel(Parcel source) {
            return new Version(source);
        }

        @Override
        public Version[] newArray(int size) {
            return new Version[size];
        }
    };
}
