/*
 * Holds a device's OTA state: a mandatory-upgrade flag, a request-OTA flag and an expand mode
 * drawn from the EXPAND_MODE constants. parseData reads up to three bytes, one per field in that
 * order. toData writes the low byte of each field back in the same order and always produces three
 * bytes. Writing to and reading from a Parcel move the three ints in one matching order.
 */
package com.jieli.bluetooth.bean.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.jieli.bluetooth.interfaces.IDataOp;
import com.jieli.bluetooth.utils.CHexConver;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * OTA状态信息类
 */
public class OTAState implements IDataOp, Parcelable {
    /**
     * These are the values for expandMode; parseData does not check the byte it reads against
     * them, so other numbers are kept as they arrive.
     */
    public static final int EXPAND_MODE_NONE = 0; //空扩展
    public static final int EXPAND_MODE_UPDATE_RESOURCE = 1; //更新资源文件
    public static final int EXPAND_MODE_REUSE_SPACE_OTA_ONLY_RESOURCE = 2; //空间复用更新-仅更新资源文件
    public static final int EXPAND_MODE_REUSE_SPACE_OTA_ONLY_CODE = 3; //空间复用更新-仅代码

    private int mandatoryUpgradeFlag; //强制升级标志
    private int requestOtaFlag; //请求OTA标志
    private int expandMode; //扩展模式

    public OTAState() {
    }

    public int getExpandMode() {
        return expandMode;
    }

    public int getMandatoryUpgradeFlag() {
        return mandatoryUpgradeFlag;
    }

    public int getRequestOtaFlag() {
        return requestOtaFlag;
    }

    /**
     * 解析数据
     *
     * @param data 数据
     * @return 输入数据中生效的数据长度
     */
    @Override
    public int parseData(byte[] data) {
        // Empty or null input leaves all fields untouched and returns 0.
        if(null == data || data.length < 1) return 0;
        ByteBuffer buffer = ByteBuffer.wrap(data);
        // The fields are assigned directly rather than through the chaining setters. Later bytes
        // are optional, so a 1-byte payload sets only this flag and returns 1.
        mandatoryUpgradeFlag = CHexConver.byteToInt(buffer.get());
        if(buffer.hasRemaining()){
            requestOtaFlag = CHexConver.byteToInt(buffer.get());
        }
        if(buffer.hasRemaining()){
            expandMode = CHexConver.byteToInt(buffer.get());
        }
        // Returns 1 to 3; any bytes beyond the third are ignored.
        return buffer.position();
    }

    public OTAState setExpandMode(int expandMode) {
        this.expandMode = expandMode;
        return this;
    }

    public OTAState setMandatoryUpgradeFlag(int mandatoryUpgradeFlag) {
        this.mandatoryUpgradeFlag = mandatoryUpgradeFlag;
        return this;
    }

    public OTAState setRequestOtaFlag(int requestOtaFlag) {
        this.requestOtaFlag = requestOtaFlag;
        return this;
    }

    @Override
    public byte[] toData() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // write(int) keeps only the low 8 bits, so each field survives a round trip through
        // parseData only when it fits in one byte.
        byteArrayOutputStream.write(mandatoryUpgradeFlag);
        byteArrayOutputStream.write(requestOtaFlag);
        byteArrayOutputStream.write(expandMode);
        return byteArrayOutputStream.toByteArray();
    }

    @Override
    public String toString() {
        return "OTAState{" +
                "mandatoryUpgradeFlag=" + mandatoryUpgradeFlag +
                ", requestOtaFlag=" + requestOtaFlag +
                ", expandMode=" + expandMode +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor, which reads the three ints back in this
        // sequence.
        dest.writeInt(this.mandatoryUpgradeFlag);
        dest.writeInt(this.requestOtaFlag);
        dest.writeInt(this.expandMode);
    }

    public OTAState(Parcel in) {
        this.mandatoryUpgradeFlag = in.readInt();
        this.requestOtaFlag = in.readInt();
        this.expandMode = in.readInt();
    }

    public static final Creator<OTAState> CREATOR = new Creator<OTAState>() {
        @Override
        public OTAState createFromParcel(Parcel source) {
            return new OTAState(source);
        }

        @Override
        public OTAState[] newArray(int size) {
            return new OTAState[size];
        }
    };
}
