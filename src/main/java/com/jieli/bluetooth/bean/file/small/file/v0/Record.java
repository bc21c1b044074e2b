/*
 * Holds one timestamped sample: a time in milliseconds and a variable number of integer values
 * whose meaning depends on the parser that built it (one value for heart rate and blood oxygen,
 * two for weight, three for steps, two or seven for sleep). Its fields are final, and it parcels
 * as a long followed by an int array.
 */
package com.jieli.bluetooth.bean.file.small.file.v0;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * 单条记录详情
 */
public class Record implements Parcelable {

    private final long time;

    private final int[] value;

    /**
     * 构造函数
     * @param time  时间戳
     * @param value 相应值
     */
    public Record(long time, int... value) {
        this.time = time;
        this.value = value;
    }

    public Record(Parcel in) {
        time = in.readLong();
        value = Objects.requireNonNull(in.createIntArray());
    }

    public static final Creator<Record> CREATOR = new Creator<Record>() {
        @Override
        public Record createFromParcel(Parcel in) {
            return new Record(in);
        }

        @Override
        public Record[] newArray(int size) {
            return new Record[size];
        }
    };

    public long getTime() {
        return time;
    }

    public int[] getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(time);
        dest.writeIntArray(value);
    }
}
