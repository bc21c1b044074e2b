/*
 * Models one EQ setting: a mode number, the per-band byte values, the band frequency array and a
 * dynamic flag, passed between components as a Parcelable. Every non-Parcel constructor ends in
 * the three-argument form; when no frequencies are given, it uses the default table from
 * BluetoothConstant. setFreqs keeps count equal to the frequency array length. Parcel restore
 * reads count back directly instead of recomputing it.
 */
package com.jieli.bluetooth.bean.device.eq;

import android.os.Parcel;
import android.os.Parcelable;

import com.jieli.bluetooth.constant.BluetoothConstant;
import com.jieli.bluetooth.utils.CHexConver;

import java.util.Arrays;

/**
 * @ClassName: EqInfo
 * @Description: EQ 数据
 */
public class EqInfo implements Parcelable {
    public static final Creator<EqInfo> CREATOR = new Creator<EqInfo>() {
        @Override
        public EqInfo createFromParcel(Parcel in) {
            return new EqInfo(in);
        }

        @Override
        public EqInfo[] newArray(int size) {
            return new EqInfo[size];
        }
    };

    /**
     * 工作模式
     */
    public static final int MODE_STANDARD = 0;
    public static final int MODE_ROCK = 1;
    public static final int MODE_POPULAR = 2;
    public static final int MODE_CLASSICAL = 3;
    public static final int MODE_JAZZ = 4;
    public static final int MODE_COUNTRY = 5;
    public static final int MODE_CUSTOM = 6;

    private int mode; //EQ 模式
    private boolean dynamic; //是否动态
    private byte[] value; //EQ 数值
    private int[] freqs; //频率数组
    private int count;  //频率个数

    public EqInfo() {
        // Standard mode with ten zeroed band values and the default frequency table.
        this(MODE_STANDARD, new byte[10]);
    }

    public EqInfo(int mode, byte[] value) {
        this(mode, value, BluetoothConstant.DEFAULT_EQ_FREQS);
    }

    public EqInfo(int mode, byte[] value, int[] freqs) {
        setMode(mode);
        setValue(value);
        setFreqs(freqs);
    }

    public EqInfo(Parcel in) {
        this.mode = in.readInt();
        this.value = in.createByteArray();
        this.freqs = in.createIntArray();
        this.dynamic = in.readByte() != 0;
        this.count = in.readInt();
    }

    /**
     * The new object gets the same mode, count and dynamic flag, but value and freqs are the same
     * array references, so editing a band in the copy also changes this object.
     */
    public EqInfo copy() {
        EqInfo info = new EqInfo(mode, value, getFreqs());
        info.count = this.count;
        info.setDynamic(dynamic);
        return info;
    }

    public int getCount() {
        return count;
    }

    public int[] getFreqs() {
        return freqs;
    }

    public int getMode() {
        return mode;
    }

    public byte[] getValue() {
        return value;
    }

    public boolean isDynamic() {
        return dynamic;
    }

    public void setDynamic(boolean dynamic) {
        this.dynamic = dynamic;
    }

    /**
     * count follows the array: null gives 0, and a ten-element array gives 10.
     */
    public void setFreqs(int[] freqs) {
        this.freqs = freqs;
        this.count = freqs == null ? 0 : freqs.length;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setValue(byte[] value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "EqInfo{" +
                "mode=" + mode +
                ", dynamic=" + dynamic +
                ", value=" + CHexConver.byte2HexStr(value) +
                ", freqs=" + Arrays.toString(freqs) +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mode);
        dest.writeByteArray(this.value);
        dest.writeIntArray(this.freqs);
        dest.writeByte((byte) (this.dynamic ? 1 : 0));
        dest.writeInt(this.count);
    }
}
