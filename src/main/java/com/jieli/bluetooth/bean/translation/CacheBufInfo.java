/*
 * Carries a device report of how much buffer space is left for one audio source. It is decoded
 * from and encoded to a five-byte layout: one source byte followed by a four-byte leftSize. It can
 * also be passed through an Android Parcel. parseData fills the fields through the chained
 * setters, and the byte-array constructor turns a parse failure into a ParseDataException.
 */
package com.jieli.bluetooth.bean.translation;

import android.os.Parcel;
import android.os.Parcelable;

import com.jieli.bluetooth.exception.ParseDataException;
import com.jieli.bluetooth.interfaces.IDataOp;
import com.jieli.bluetooth.utils.CHexConver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 缓存buf信息
 */
public class CacheBufInfo implements IDataOp, Parcelable {
    /**
     * 音频数据源： 0-文件，1-设备mic，2-手机mic，3-电话上行，4-电话下行，5-mSBC下行
     */
    private int source; //0-文件，1-设备mic，2-手机mic，3-电话上行，4-电话下行，5-mSBC下行
    /**
     * 该字段为剩余数据长度
     */
    private int leftSize;  //剩余buf大小(byte) 该字段为剩余数据长度

    public CacheBufInfo() {
    }

    public int getLeftSize() {
        return leftSize;
    }

    public int getSource() {
        return source;
    }

    /**
     * 音频来源：0-文件；1-设备Mic；2-手机Mic；3-设备eSCO(上行)；4-设备eSCO(下行)
     *
     * @param data : 命令数据
     */
    @Override
    public int parseData(byte[] data) {
        // Returns -1 for null input or fewer than 5 bytes, which makes the byte-array constructor
        // throw. Otherwise it returns 5 and ignores any extra bytes.
        if (null == data || data.length < 5) return -1;
        ByteBuffer bb = ByteBuffer.wrap(data);
        setSource(CHexConver.byteToInt(bb.get()))   //音频来源
                .setLeftSize(bb.getInt());
        return bb.position();
    }

    public CacheBufInfo setLeftSize(int leftSize) {
        this.leftSize = leftSize;
        return this;
    }

    /**
     * @param source ：音频来源
     */
    public CacheBufInfo setSource(int source) {
        this.source = source;
        return this;
    }

    @Override
    public byte[] toData() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // Only the low eight bits of source are written, giving the single byte parseData
            // expects first.
            bos.write(source);
            bos.write(CHexConver.intToBigBytes(leftSize));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bos.toByteArray();
    }

    @Override
    public String toString() {
        return "CacheBufInfo{" +
                "source=" + source +
                ", leftSize=" + leftSize +
                '}';
    }


    public CacheBufInfo(byte[] data) throws ParseDataException {
        int length = parseData(data);
        // Only the -1 from short or null input reaches this branch, because a successful parse
        // always returns 5.
        if (length <= 0) {
            throw new ParseDataException(length);
        }
    }

    public CacheBufInfo(Parcel in) {
        // Reads source and then leftSize, the same order writeToParcel uses.
        source = in.readInt();
        leftSize = in.readInt();
    }

    public static final Creator<CacheBufInfo> CREATOR = new Creator<CacheBufInfo>() {
        @Override
        public CacheBufInfo createFromParcel(Parcel in) {
            return new CacheBufInfo(in);
        }

        @Override
        public CacheBufInfo[] newArray(int size) {
            return new CacheBufInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(source);
        dest.writeInt(leftSize);
    }
}
