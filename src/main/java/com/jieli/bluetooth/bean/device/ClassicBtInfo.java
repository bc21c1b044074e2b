/*
 * Holds a classic Bluetooth (EDR) address with a profile value and a status value, and converts
 * them to and from an 8-byte record and an Android Parcel. The record is six address bytes, one
 * profile byte and one status byte, and parseData and toData use the same order.
 */
package com.jieli.bluetooth.bean.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.jieli.bluetooth.interfaces.IDataOp;
import com.jieli.bluetooth.utils.CHexConver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class ClassicBtInfo implements IDataOp, Parcelable {

    private String edrAddr;

    private int edrProfile = 0;

    private int edrStatus = 0;

    public String getEdrAddr() {
        return edrAddr;
    }

    public int getEdrProfile() {
        return edrProfile;
    }

    public int getEdrStatus() {
        return edrStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int parseData(byte[] data) {
        int ret = 0;
        // Fewer than 8 bytes returns 0 and leaves the fields unchanged. Otherwise exactly 8 bytes
        // are read and any extra bytes are ignored.
        if (null == data || data.length < 8) return ret;
        ByteBuffer bb = ByteBuffer.wrap(data);
        byte[] addr = new byte[6];
        bb.get(addr);
        setEdrAddr(CHexConver.hexDataCovetToAddress(addr)).
                setEdrProfile(CHexConver.byteToInt(bb.get())).
                setEdrStatus(CHexConver.byteToInt(bb.get()));
        // After reading 6 + 1 + 1 bytes the buffer position is 8, which is reported as the
        // consumed length.
        ret = bb.position();
        return ret;
    }

    public ClassicBtInfo setEdrAddr(String edrAddr) {
        this.edrAddr = edrAddr;
        return this;
    }

    public ClassicBtInfo setEdrProfile(int edrProfile) {
        this.edrProfile = edrProfile;
        return this;
    }

    public ClassicBtInfo setEdrStatus(int edrStatus) {
        this.edrStatus = edrStatus;
        return this;
    }

    @Override
    public byte[] toData() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // An address that fails the check produces an empty array, so a caller can tell from
            // its length that the record was not built.
            if (CHexConver.checkBluetoothAddress(edrAddr)) {
                bos.write(CHexConver.addressCovertToByteArray(edrAddr));
                // Only the low 8 bits of profile and status are written, so a profile of 0x102
                // goes out as 0x02.
                bos.write(edrProfile);
                bos.write(edrStatus);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bos.toByteArray();
    }

    @Override
    public String toString() {
        return "ClassicBtInfo{" +
                "edrAddr='" + edrAddr + '\'' +
                ", edrProfile=" + edrProfile +
                ", edrStatus=" + edrStatus +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Read back in this same order by the Parcel constructor.
        dest.writeString(this.edrAddr);
        dest.writeInt(this.edrProfile);
        dest.writeInt(this.edrStatus);
    }

    public ClassicBtInfo() {
    }

    public ClassicBtInfo(Parcel in) {
        this.edrAddr = in.readString();
        this.edrProfile = in.readInt();
        this.edrStatus = in.readInt();
    }

    public static final Parcelable.Creator<ClassicBtInfo> CREATOR = new Parcelable.Creator<ClassicBtInfo>() {
        @Override
        public ClassicBtInfo createFromParcel(Parcel source) {
            return new ClassicBtInfo(source);
        }

        @Override
        public ClassicBtInfo[] newArray(int size) {
            return new ClassicBtInfo[size];
        }
    };
}
