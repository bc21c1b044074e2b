// Stand-in for the JieLi SDK's SettingFunction (one public setting: function, version, op, payload), written from its callers.
package com.jieli.bluetooth.bean.settings.v0;

import android.os.Parcel;
import android.os.Parcelable;

import com.jieli.bluetooth.interfaces.IDataOp;

/**
 * [function][version][op][payload]. Function 1 is the brightness, 2 the flashlight, 4 a resource,
 * 6 the tone, 7 the screen, 8 the SDK message.
 */
public class SettingFunction implements IDataOp, Parcelable {
    private int function;
    private int version;
    private int op;
    private byte[] payload = new byte[0];

    public SettingFunction(int function, int version, int op, byte[] payload) {
        this.function = function;
        this.version = version;
        this.op = op;
        this.payload = payload == null ? new byte[0] : payload;
    }

    public SettingFunction(byte[] data) {
        parseData(data);
    }

    public SettingFunction(Parcel in) {
        this.function = in.readInt();
        this.version = in.readInt();
        this.op = in.readInt();
        this.payload = in.createByteArray();
    }

    public int getFunction() {
        return function;
    }

    public int getVersion() {
        return version;
    }

    public int getOp() {
        return op;
    }

    public byte[] getPayload() {
        return payload;
    }

    /**
     * @return bytes read, 0 when fewer than the 3 header bytes are given
     */
    @Override
    public int parseData(byte[] data) {
        if (data == null || data.length < 3) return 0;
        function = data[0] & 0xFF;
        version = data[1] & 0xFF;
        op = data[2] & 0xFF;
        payload = new byte[data.length - 3];
        System.arraycopy(data, 3, payload, 0, payload.length);
        return data.length;
    }

    @Override
    public byte[] toData() {
        byte[] data = new byte[3 + payload.length];
        data[0] = (byte) function;
        data[1] = (byte) version;
        data[2] = (byte) op;
        System.arraycopy(payload, 0, data, 3, payload.length);
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(function);
        dest.writeInt(version);
        dest.writeInt(op);
        dest.writeByteArray(payload);
    }

    public static final Creator<SettingFunction> CREATOR = new Creator<SettingFunction>() {
        @Override
        public SettingFunction createFromParcel(Parcel source) {
            return new SettingFunction(source);
        }

        @Override
        public SettingFunction[] newArray(int size) {
            return new SettingFunction[size];
        }
    };
}
