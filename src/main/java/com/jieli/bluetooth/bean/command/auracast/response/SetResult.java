/*
 * Holds one type and result pair that is serialised as two bytes for the device protocol and also
 * passed between Android components as a Parcelable. parseData, toData and the Parcel methods all
 * keep the order type, then result.
 */
package com.jieli.bluetooth.bean.command.auracast.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.jieli.bluetooth.interfaces.IDataOp;
import com.jieli.bluetooth.utils.CHexConver;

import java.io.ByteArrayOutputStream;

/**
 * 设置Auracast广播设置的结果
 */
public class SetResult implements IDataOp, Parcelable {
    public static final Creator<SetResult> CREATOR = new Creator<SetResult>() {
        @Override
        public SetResult createFromParcel(Parcel in) {
            return new SetResult(in);
        }

        @Override
        public SetResult[] newArray(int size) {
            return new SetResult[size];
        }
    };
    private int type;
    private int result;

    public SetResult() {
        // Defaults to type 0 and result -1 until parsed.
        this(0, -1);
    }

    public SetResult(int type, int result) {
        this.type = type;
        this.result = result;
    }

    /**
     * Reads the two ints in the same order writeToParcel writes them; swapping either side would
     * mix up type and result.
     */
    public SetResult(Parcel in) {
        type = in.readInt();
        result = in.readInt();
    }

    public int getResult() {
        return result;
    }

    public int getType() {
        return type;
    }

    @Override
    public int parseData(byte[] data) {
        // Needs at least two bytes and always consumes exactly two. It returns 0 otherwise, so a
        // list parser can stop.
        if (data == null || data.length < 2) return 0;
        type = CHexConver.byteToInt(data[0]);
        result = CHexConver.byteToInt(data[1]);
        return 2;
    }

    @Override
    public byte[] toData() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ByteArrayOutputStream.write(int) keeps only the low eight bits, so a result of -1 is
        // written as 0xFF.
        out.write(type);
        out.write(result);

        return out.toByteArray();
    }

    @Override
    public String toString() {
        return "SetResult{" +
                "type=" + type +
                ", result=" + result +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(result);
    }
}
