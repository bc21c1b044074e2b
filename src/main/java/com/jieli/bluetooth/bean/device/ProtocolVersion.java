/*
 * Holds the RCSP protocol version taken from a single byte: a numeric code and a "major.minor"
 * name built from the byte's two nibbles. parseData sets both from the first byte, toData writes
 * back only the code, and the Parcel methods carry code and name in a fixed order.
 */
package com.jieli.bluetooth.bean.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.jieli.bluetooth.interfaces.IDataOp;
import com.jieli.bluetooth.utils.CHexConver;
import com.jieli.bluetooth.utils.CommonUtil;

/**
 * RCSP协议版本信息类
 */
public class ProtocolVersion implements IDataOp, Parcelable {

    private String versionName; //版本名称格式： 1.0
    private int versionCode; //版本编号 取值范围为： 0~255。

    public ProtocolVersion() {
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    /**
     * 解析数据
     *
     * @param data 数据
     * @return 输入数据中生效的数据长度
     */
    @Override
    public int parseData(byte[] data) {
        // A null or empty array returns 0 and leaves both fields as they were.
        if(null == data || data.length < 1) return 0;
        byte versionCode = data[0];
        this.versionCode = CHexConver.byteToInt(versionCode);
        // The high nibble is the major number and the low nibble the minor: byte 0x12 gives "1.2"
        // and 0x2A gives "2.10". Masking with 0xF keeps the shifted value of a negative byte
        // within 0 to 15.
        this.versionName = CommonUtil.formatString("%d.%d", (versionCode >> 4) & 0xF, versionCode & 0xF);
        // Only the first byte is ever consumed, so 1 is returned for any non-empty input.
        return 1;
    }

    /**
     * Setting the code does not rebuild versionName; the two setters act independently.
     */
    public ProtocolVersion setVersionCode(int versionCode) {
        this.versionCode = versionCode;
        return this;
    }

    public ProtocolVersion setVersionName(String versionName) {
        this.versionName = versionName;
        return this;
    }

    @Override
    public byte[] toData() {
        return new byte[]{CHexConver.intToByte(versionCode)};
    }

    @Override
    public String toString() {
        return "ProtocolVersion{" +
                "versionCode=" + versionCode +
                ", versionName='" + versionName + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.versionCode);
        dest.writeString(this.versionName);
    }

    public ProtocolVersion(Parcel in) {
        this.versionCode = in.readInt();
        this.versionName = in.readString();
    }

    public static final Creator<ProtocolVersion> CREATOR = new Creator<ProtocolVersion>() {
        @Override
        public ProtocolVersion createFromParcel(Parcel source) {
            return new ProtocolVersion(source);
        }

        @Override
        public ProtocolVersion[] newArray(int size) {
            return new ProtocolVersion[size];
        }
    };
}
