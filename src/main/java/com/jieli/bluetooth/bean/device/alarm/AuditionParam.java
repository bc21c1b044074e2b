/*
 * Holds an audition request and serialises it two ways. getData builds a byte payload from op,
 * type, dev and cluster, while the Parcelable methods copy all five fields, name included, through
 * an Android Parcel. The no-argument constructor fixes op at 0x01 and no setter changes it, so
 * only a parcel can carry a different op.
 */
package com.jieli.bluetooth.bean.device.alarm;

import android.os.Parcel;
import android.os.Parcelable;

import com.jieli.bluetooth.utils.CHexConver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class AuditionParam implements Parcelable {
    public static final Creator<AuditionParam> CREATOR = new Creator<AuditionParam>() {
        @Override
        public AuditionParam createFromParcel(Parcel source) {
            return new AuditionParam(source);
        }

        @Override
        public AuditionParam[] newArray(int size) {
            return new AuditionParam[size];
        }
    };

    /**
     * Assigned only in the constructors; getData writes it as the first payload byte.
     */
    private byte op;
    private byte type;
    private byte dev;
    private int cluster;
    private String name;

    public AuditionParam() {
        this.op = 0x01;
    }

    public int getCluster() {
        return cluster;
    }

    /**
     * The payload is op, type and dev as one byte each, followed by the bytes
     * CHexConver.intToBigBytes gives for cluster; name is not part of it. The empty catch exists
     * because OutputStream.write(byte[]) declares the checked IOException.
     */
    public byte[] getData() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            out.write(op);
            out.write(type);
            out.write(dev);
            out.write(CHexConver.intToBigBytes(cluster));
        } catch (IOException e) {
        }
        return out.toByteArray();
    }

    public byte getDev() {
        return dev;
    }

    public String getName() {
        return name;
    }

    public byte getOp() {
        return op;
    }

    public byte getType() {
        return type;
    }

    public void setCluster(int cluster) {
        this.cluster = cluster;
    }

    public void setDev(byte dev) {
        this.dev = dev;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(byte type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "AuditionParam{" +
                "op=" + op +
                ", type=" + type +
                ", dev=" + dev +
                ", cluster=" + cluster +
                ", name='" + name + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.op);
        dest.writeByte(this.type);
        dest.writeByte(this.dev);
        dest.writeInt(this.cluster);
        dest.writeString(this.name);
    }

    public AuditionParam(Parcel in) {
        this.op = in.readByte();
        this.type = in.readByte();
        this.dev = in.readByte();
        this.cluster = in.readInt();
        this.name = in.readString();
    }
}
