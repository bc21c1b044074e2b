/*
 * Base for tone-replacement parameters: an op code plus raw payload bytes. The constructor calls
 * the overridable parseData, so subclasses decode their fields during super(...) before their own
 * constructor body runs. The Parcel constructor skips parsing, and subclasses read their extra
 * fields after super(in).
 */
package com.jieli.bluetooth.bean.settings.v0.tone;

import android.os.Parcel;
import android.os.Parcelable;

import com.jieli.bluetooth.interfaces.IDataOp;
import com.jieli.bluetooth.utils.CHexConver;

public class Param implements IDataOp, Parcelable {
    public final static int OP_END = 0x00;
    public final static int OP_START = 0x01;

    private final int op;
    private final byte[] payload;

    public Param(int op, byte[] payload) {
        this.op = op;
        // Stores the caller's array itself; getPayload and toData return that same reference.
        this.payload = payload;
        // Dispatches to any subclass override, whose field initializers have not run yet.
        parseData(payload);
    }

    public int getOp() {
        return op;
    }

    public byte[] getPayload() {
        return payload;
    }

    @Override
    public int parseData(byte[] data) {//do nothing
        // Reports the whole array as consumed, or 0 for null or empty.
        if (data == null || data.length == 0) return 0;
        return data.length;
    }

    @Override
    public byte[] toData() {
        return payload;
    }

    @Override
    public String toString() {
        return "Param{" +
                "op=" + op +
                ", payload=" + CHexConver.byte2HexStr(getPayload()) +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Op comes first, then payload. The Parcel constructor reads in this order, and subclasses
        // append their fields after it.
        dest.writeInt(op);
        dest.writeByteArray(payload);
    }

    public Param(Parcel in) {
        op = in.readInt();
        payload = in.createByteArray();
    }

    public static final Creator<Param> CREATOR = new Creator<Param>() {
        @Override
        public Param createFromParcel(Parcel in) {
            return new Param(in);
        }

        @Override
        public Param[] newArray(int size) {
            return new Param[size];
        }
    };
}
