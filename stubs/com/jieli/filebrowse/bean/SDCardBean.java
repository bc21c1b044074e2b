// Stand-in for the JieLi SDK's SDCardBean (one storage of the device), written from its callers.
package com.jieli.filebrowse.bean;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

public class SDCardBean implements Parcelable {
    /** The types DevStorageInfo gives: 0 SD card, 1 USB, 2 flash, 3 line in, 4 other. */
    public static final int TYPE_FLASH = 2;
    private int index;
    private int type;
    private String name;
    private boolean online;
    private int devHandler;
    private BluetoothDevice device;

    public SDCardBean() {
    }

    protected SDCardBean(Parcel in) {
        index = in.readInt();
        type = in.readInt();
        name = in.readString();
        online = in.readByte() != 0;
        devHandler = in.readInt();
        device = in.readParcelable(BluetoothDevice.class.getClassLoader());
    }

    public int getIndex() {
        return index;
    }

    public SDCardBean setIndex(int index) {
        this.index = index;
        return this;
    }

    public int getType() {
        return type;
    }

    public SDCardBean setType(int type) {
        this.type = type;
        return this;
    }

    public String getName() {
        return name;
    }

    public SDCardBean setName(String name) {
        this.name = name;
        return this;
    }

    public boolean isOnline() {
        return online;
    }

    public SDCardBean setOnline(boolean online) {
        this.online = online;
        return this;
    }

    public int getDevHandler() {
        return devHandler;
    }

    public SDCardBean setDevHandler(int devHandler) {
        this.devHandler = devHandler;
        return this;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public SDCardBean setDevice(BluetoothDevice device) {
        this.device = device;
        return this;
    }

    public boolean isFlash() {
        return type == TYPE_FLASH;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeByte((byte) (online ? 1 : 0));
        dest.writeInt(devHandler);
        dest.writeParcelable(device, flags);
    }

    public static final Creator<SDCardBean> CREATOR = new Creator<SDCardBean>() {
        @Override
        public SDCardBean createFromParcel(Parcel in) {
            return new SDCardBean(in);
        }

        @Override
        public SDCardBean[] newArray(int size) {
            return new SDCardBean[size];
        }
    };

    @Override
    public String toString() {
        return "SDCardBean{index=" + index + ", type=" + type + ", name=" + name + ", online=" + online + ", devHandler=" + devHandler + '}';
    }
}
