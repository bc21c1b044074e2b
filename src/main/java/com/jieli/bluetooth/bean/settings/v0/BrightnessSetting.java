/*
 * Holds a screen brightness setting whose value is the first byte of the SettingFunction payload.
 * Instances come from raw bytes, from a type and value to send, or from a Parcel; the Parcel
 * constructor must read fields in the order writeToParcel writes them.
 */
package com.jieli.bluetooth.bean.settings.v0;

import android.os.Parcel;
import android.os.Parcelable;

import com.jieli.bluetooth.utils.CHexConver;

/**
 * 屏幕亮度设置功能实体
 */
public class BrightnessSetting extends SettingFunction {
    public static final Parcelable.Creator<BrightnessSetting> CREATOR = new Parcelable.Creator<BrightnessSetting>() {
        @Override
        public BrightnessSetting createFromParcel(Parcel source) {
            return new BrightnessSetting(source);
        }

        @Override
        public BrightnessSetting[] newArray(int size) {
            return new BrightnessSetting[size];
        }
    };

    private int value;  //亮度值

    public BrightnessSetting(byte[] data) {
        super(data);
    }

    public int getValue() {
        return value;
    }

    /**
     * Only a nonzero superclass result is treated as success; then the first payload byte becomes
     * value, extra bytes are ignored, and an empty payload leaves value unchanged.
     */
    @Override
    public int parseData(byte[] data) {
        int ret = super.parseData(data);
        if (ret != 0) {
            if (getPayload().length != 0) {
                value = CHexConver.byteToInt(getPayload()[0]);
            }
        }
        return ret;
    }

    @Override
    public String toString() {
        return "BrightnessSetting{" +
                "value=" + value +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.value);
    }

    /**
     * A null value sends an empty payload and leaves value at 0; otherwise the int is narrowed to
     * one payload byte while the field keeps the full int.
     */
    public BrightnessSetting(int type, Integer value) {
        super(1, 0, type
                , value == null ? new byte[]{} : new byte[]{CHexConver.intToByte(value)});
        if (value != null) {
            this.value = value;
        }
    }

    /**
     * Superclass fields come first, then value, matching writeToParcel.
     */
    public BrightnessSetting(Parcel in) {
        super(in);
        this.value = in.readInt();
    }
}
