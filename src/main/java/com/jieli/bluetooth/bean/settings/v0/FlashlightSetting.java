/*
 * Holds the flashlight on/off setting, read from the first payload byte of a SettingFunction,
 * built from a type and value for sending, or restored from a Parcel. FUNCTION_OFF and FUNCTION_ON
 * name the two expected values, but nothing here restricts value to them.
 */
package com.jieli.bluetooth.bean.settings.v0;

import android.os.Parcel;
import android.os.Parcelable;

import com.jieli.bluetooth.utils.CHexConver;

/**
 * 手电筒功能设置实体
 */
public class FlashlightSetting extends SettingFunction {
    public static final Parcelable.Creator<FlashlightSetting> CREATOR = new Parcelable.Creator<FlashlightSetting>() {
        @Override
        public FlashlightSetting createFromParcel(Parcel source) {
            return new FlashlightSetting(source);
        }

        @Override
        public FlashlightSetting[] newArray(int size) {
            return new FlashlightSetting[size];
        }
    };
    public static final int FUNCTION_OFF = 0x0;
    public static final int FUNCTION_ON = 0x1;
    /**
     * Compared against FUNCTION_OFF or FUNCTION_ON by callers; parseData stores whatever byte
     * arrives.
     */
    private int value;  //是否开启手电筒功能

    public FlashlightSetting(byte[] data) {
        super(data);
    }

    public int getValue() {
        return value;
    }

    /**
     * Acts only on a nonzero superclass result and a non-empty payload, taking byte 0; otherwise
     * value keeps its previous contents.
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
        return "FlashlightSetting{" +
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
     * Passes 2 where BrightnessSetting passes 1; a null value yields an empty payload and value
     * stays 0.
     */
    public FlashlightSetting(int type, Integer value) {
        super(2, 0, type
                , value == null ? new byte[]{} : new byte[]{CHexConver.intToByte(value)});
        if (value != null) {
            this.value = value;
        }
    }

    /**
     * Must mirror writeToParcel: superclass fields, then value.
     */
    public FlashlightSetting(Parcel in) {
        super(in);
        this.value = in.readInt();
    }
}
