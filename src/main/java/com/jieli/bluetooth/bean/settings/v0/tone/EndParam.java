/*
 * Holds the end parameter of a tone replacement, which is a single unsigned reason byte, built
 * either from a reason code or from a received payload.
 */
package com.jieli.bluetooth.bean.settings.v0.tone;

import android.os.Parcel;
import android.os.Parcelable;

import com.jieli.bluetooth.utils.CHexConver;

public class EndParam extends Param {

    private int reason;//结束原因

    /**
     * The payload keeps only the low byte of reason. parseData, run by the base constructor, sets
     * reason from that byte, and then this line stores the full argument.
     */
    public EndParam(int reason) {
        super(OP_END, new byte[]{(byte) reason});
        this.reason = reason;
    }

    /**
     * reason is filled by parseData, which Param's constructor calls. The field must not get an
     * initializer, or that value would be reset.
     */
    public EndParam(byte[] payload) {
        super(OP_END, payload);
    }

    public EndParam(Parcel in) {
        super(in);
        reason = in.readInt();
    }

    public int getReason() {
        return reason;
    }

    @Override
    public int parseData(byte[] data) {
        // Only the first byte is read. Returns the count consumed, or 0 for null or empty input.
        if (data == null || data.length == 0) return 0;
        reason = CHexConver.byteToInt(data[0]);
        return 1;
    }

    @Override
    public String toString() {
        return "EndParam{" +
                "reason=" + reason +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(reason);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<EndParam> CREATOR = new Parcelable.Creator<EndParam>() {
        @Override
        public EndParam createFromParcel(Parcel in) {
            return new EndParam(in);
        }

        @Override
        public EndParam[] newArray(int size) {
            return new EndParam[size];
        }
    };
}
