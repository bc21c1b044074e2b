/*
 * Describes the BLE side of a device: its address, whether it is BLE-only, and three flags about
 * the dual-connection path and LE audio. parseData reads a 7- or 8-byte record and toData writes
 * the 8-byte form. The Parcel methods carry the same five fields between Android components. The
 * byte layout is a flag byte, six address bytes, then an optional bit-field byte, and parseData
 * and toData must agree on it, including bit positions.
 */
package com.jieli.bluetooth.bean.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.jieli.bluetooth.interfaces.IDataOp;
import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.CHexConver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BleInfo implements IDataOp, Parcelable {

    private String bleAddr; //BLE 蓝牙地址
    private boolean bleOnly; // 是否仅支持BLE
    private boolean isBLEToSppWay; //双连方式：true：从BLE通道获得， false：从SPP通道获得
    private boolean isSupportLeAudio; //对侧是否支持le audio音频
    private boolean isLeAudioConnected; //耳机作为io设备，与其他设备是否已连接le audio音频

    public String getBleAddr() {
        return bleAddr;
    }


    public boolean isBLEToSppWay() {
        return isBLEToSppWay;
    }

    public boolean isBleOnly() {
        return bleOnly;
    }

    public boolean isLeAudioConnected() {
        return isLeAudioConnected;
    }

    public boolean isSupportLeAudio() {
        return isSupportLeAudio;
    }

    @Override
    public int parseData(byte[] data) {
        // Return codes are 0 for null or empty data, -1 for 1 to 6 bytes, and otherwise the number
        // of bytes consumed, 7 or 8. Bytes beyond the eighth are ignored.
        if (null == data || data.length == 0) return 0;
        if (data.length < 7) {
            return -1;
        }
        // Only a first byte that converts to 1 sets bleOnly; any other value clears it.
        bleOnly = 1 == CHexConver.byteToInt(data[0]);
        byte[] addr = new byte[6];
        System.arraycopy(data, 1, addr, 0, addr.length);
        bleAddr = BluetoothUtil.hexDataCovetToAddress(addr);
        // The bit-field byte is optional, and with exactly 7 bytes the three flags keep their
        // previous values. For example, 0x05 sets bits 0 and 2, giving isBLEToSppWay and
        // isLeAudioConnected true and isSupportLeAudio false.
        if (7 < data.length) {
            byte value = data[7];
            isBLEToSppWay = CHexConver.checkBitValue(value, 0);
            isSupportLeAudio = CHexConver.checkBitValue(value, 1);
            isLeAudioConnected = CHexConver.checkBitValue(value, 2);
            return 8;
        }
        return 7;
    }

    @Override
    public byte[] toData() {
        byte[] addr = BluetoothUtil.addressCovertToByteArray(bleAddr);
        // Without a convertible address nothing is written. Otherwise the output is always 8
        // bytes, so it always includes the bit-field byte.
        if (null == addr) return new byte[0];
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            bos.write(bleOnly ? 1 : 0);
            bos.write(addr);
            byte value = 0;
            value = CHexConver.setBitValue(value, 0, isBLEToSppWay);
            value = CHexConver.setBitValue(value, 1, isSupportLeAudio);
            value = CHexConver.setBitValue(value, 2, isLeAudioConnected);
            bos.write(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bos.toByteArray();
    }

    @Override
    public String toString() {
        return "BleInfo{" +
                "bleAddr='" + bleAddr + '\'' +
                ", bleOnly=" + bleOnly +
                ", isBLEToSppWay=" + isBLEToSppWay +
                ", isSupportLeAudio=" + isSupportLeAudio +
                ", isLeAudioConnected=" + isLeAudioConnected +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Read back in this same order by the Parcel constructor.
        dest.writeString(this.bleAddr);
        dest.writeByte(this.bleOnly ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isBLEToSppWay ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isSupportLeAudio ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isLeAudioConnected ? (byte) 1 : (byte) 0);
    }

    public BleInfo() {
    }

    public BleInfo(byte[] data) {
        // The parse result is discarded, so a too-short array leaves a default-valued object
        // rather than failing.
        parseData(data);
    }

    public BleInfo(String bleAddr, boolean bleOnly, boolean isBLEToSppWay, boolean isSupportLeAudio, boolean isLeAudioConnected) {
        this.bleAddr = bleAddr;
        this.bleOnly = bleOnly;
        this.isBLEToSppWay = isBLEToSppWay;
        this.isSupportLeAudio = isSupportLeAudio;
        this.isLeAudioConnected = isLeAudioConnected;
    }

    public BleInfo(Parcel in) {
        this.bleAddr = in.readString();
        this.bleOnly = in.readByte() != 0;
        this.isBLEToSppWay = in.readByte() != 0;
        this.isSupportLeAudio = in.readByte() != 0;
        this.isLeAudioConnected = in.readByte() != 0;
    }

    public static final Parcelable.Creator<BleInfo> CREATOR = new Parcelable.Creator<BleInfo>() {
        @Override
        public BleInfo createFromParcel(Parcel source) {
            return new BleInfo(source);
        }

        @Override
        public BleInfo[] newArray(int size) {
            return new BleInfo[size];
        }
    };
}
