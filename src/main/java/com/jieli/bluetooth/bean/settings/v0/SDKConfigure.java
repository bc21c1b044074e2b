/*
 * Packs SDK capability flags into a single byte, at present only GIF support at bit index
 * TYPE_SUPPORT_GIF. parseData reads that bit from the first byte, toData writes it into a fresh
 * zero byte, and the Parcel methods carry it as a 1 or 0 byte. SDKMessage builds one of these from
 * its trailing configuration block.
 */
package com.jieli.bluetooth.bean.settings.v0;

import android.os.Parcel;
import android.os.Parcelable;

import com.jieli.bluetooth.interfaces.IDataOp;
import com.jieli.bluetooth.utils.CHexConver;

import java.io.ByteArrayOutputStream;

/**
 * SDK配置信息实体
 */
public class SDKConfigure implements IDataOp, Parcelable {
    public static final Parcelable.Creator<SDKConfigure> CREATOR = new Parcelable.Creator<SDKConfigure>() {
        @Override
        public SDKConfigure createFromParcel(Parcel source) {
            return new SDKConfigure(source);
        }

        @Override
        public SDKConfigure[] newArray(int size) {
            return new SDKConfigure[size];
        }
    };
    /**
     * Bit index handed to CHexConver in both parseData and toData, so both sides agree on the
     * flag's position.
     */
    public static final int TYPE_SUPPORT_GIF = 0; //是否支持GIF
    private boolean isSupportGif;

    public SDKConfigure() {
    }

    public boolean isSupportGif() {
        return isSupportGif;
    }

    /**
     * Null or empty input returns 0 and leaves the flag untouched; otherwise only the first byte
     * is examined and 1 is returned.
     */
    @Override
    public int parseData(byte[] data) {
        if (data == null || data.length == 0) {
            return 0;
        }
        isSupportGif = CHexConver.checkBitValue(data[0], TYPE_SUPPORT_GIF);
        return 1;
    }

    /**
     * Yields exactly one byte: zero with just the GIF bit set when supported.
     */
    @Override
    public byte[] toData() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        outputStream.write(CHexConver.setBitValue((byte) 0x0, TYPE_SUPPORT_GIF, isSupportGif));
        return outputStream.toByteArray();
    }

    @Override
    public String toString() {
        return "SDKConfigure{" +
                "isSupportGif=" + isSupportGif +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.isSupportGif ? (byte) 1 : (byte) 0);
    }

    public SDKConfigure(Parcel in) {
        this.isSupportGif = in.readByte() != 0;
    }
}
