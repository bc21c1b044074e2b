/*
 * Holds three file-operation capability flags for a device, decoded from and encoded to an int bit
 * field through CHexConver helpers, and carried between Android components as a Parcelable.
 * parseData fills the flags from received bytes and toData rebuilds the bytes from them.
 * writeToParcel and the Parcel constructor must read and write the flags in the same order.
 */
package com.jieli.bluetooth.bean.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.jieli.bluetooth.interfaces.IDataOp;
import com.jieli.bluetooth.utils.CHexConver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class FileOpConfiguration implements IDataOp, Parcelable {
    private boolean supportPackageCrc16;
    private boolean supportFileByNameWithDev;
    private boolean supportSmallFileTransfer;
    /**
     * Bit positions shared by parseData and toData, so both sides agree on which bit means which
     * flag.
     */
    public static final int BIT_SUPPORT_PACKET_CRC = 0;
    public static final int BIT_SUPPORT_FILE_BY_NAME_WITH_DEV = 1;
    public static final int BIT_SUPPORT_SMALL_FILE_TRANSFER = 2;

    /**
     * All capabilities start unsupported until parseData or a Parcel sets them.
     */
    public FileOpConfiguration() {
        supportPackageCrc16 = false;
        supportFileByNameWithDev = false;
        supportSmallFileTransfer = false;
    }

    public boolean isSupportFileByNameWithDev() {
        return supportFileByNameWithDev;
    }

    public boolean isSupportPackageCrc16() {
        return supportPackageCrc16;
    }

    public boolean isSupportSmallFileTransfer() {
        return supportSmallFileTransfer;
    }

    @Override
    public int parseData(byte[] data) {
        if (null == data || data.length == 0) {
            return 0;
        }
        if (data.length < 4) {
            return -1;
        }
        int value = CHexConver.bytesToInt(data);
        supportPackageCrc16 = CHexConver.readBitValue(value, BIT_SUPPORT_PACKET_CRC);
        supportFileByNameWithDev = CHexConver.readBitValue(value, BIT_SUPPORT_FILE_BY_NAME_WITH_DEV);
        supportSmallFileTransfer = CHexConver.readBitValue(value, BIT_SUPPORT_SMALL_FILE_TRANSFER);
        return 4;
    }

    @Override
    public byte[] toData() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // Starting from 0 keeps every bit except 0, 1 and 2 cleared in the output.
            int value = 0;
            value = CHexConver.writeBitValue(value, BIT_SUPPORT_PACKET_CRC, supportPackageCrc16);
            value = CHexConver.writeBitValue(value, BIT_SUPPORT_FILE_BY_NAME_WITH_DEV, supportFileByNameWithDev);
            value = CHexConver.writeBitValue(value, BIT_SUPPORT_SMALL_FILE_TRANSFER, supportSmallFileTransfer);
            bos.write(CHexConver.intToBigBytes(value));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bos.toByteArray();
    }

    @Override
    public String toString() {
        return "FileOpConfiguration{" +
                "supportPackageCrc16=" + supportPackageCrc16 +
                ", supportFileByNameWithDev=" + supportFileByNameWithDev +
                ", supportSmallFileTransfer=" + supportSmallFileTransfer +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean is stored as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (supportPackageCrc16 ? 1 : 0));
        dest.writeByte((byte) (supportFileByNameWithDev ? 1 : 0));
        dest.writeByte((byte) (supportSmallFileTransfer ? 1 : 0));
    }

    public FileOpConfiguration(Parcel in) {
        // Any non-zero byte reads as true, in the order writeToParcel wrote them.
        supportPackageCrc16 = in.readByte() != 0;
        supportFileByNameWithDev = in.readByte() != 0;
        supportSmallFileTransfer = in.readByte() != 0;
    }

    public static final Creator<FileOpConfiguration> CREATOR = new Creator<FileOpConfiguration>() {
        @Override
        public FileOpConfiguration createFromParcel(Parcel in) {
            return new FileOpConfiguration(in);
        }

        @Override
        public FileOpConfiguration[] newArray(int size) {
            return new FileOpConfiguration[size];
        }
    };
}
