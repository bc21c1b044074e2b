/*
 * Holds a device's function configuration: a 32-bit function mask, the current function number and
 * five boolean flags. parseData fills the fields from a byte payload laid out as a 4-byte
 * big-endian mask, one current-function byte and an optional flags byte. toData writes the same
 * layout back and always produces six bytes. The Parcel constructor and writeToParcel carry all
 * seven fields between Android components in one fixed order. The setters return this so that
 * parsing can chain them.
 */
package com.jieli.bluetooth.bean.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.jieli.bluetooth.interfaces.IDataOp;
import com.jieli.bluetooth.utils.CHexConver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 功能配置信息类
 */
public class FunctionConfiguration implements IDataOp, Parcelable {

    private int functionMask; //功能掩码
    private int curFunction; //当前功能
    private boolean supportOfflineShow; //是否支持离线数字
    /**
     * These three flags start true, so a payload with no flags byte leaves USB, SD0 and SD1
     * reported as supported, while the offline-display flag and hideNetRadio stay false.
     */
    private boolean supportUsb = true; //是否支持USB
    private boolean supportSd0 = true; //是否支持SD0
    private boolean supportSd1 = true; //是否支持SD1
    private boolean hideNetRadio; //是否隐藏网络收音入口

    public FunctionConfiguration() {
    }

    public int getCurFunction() {
        return curFunction;
    }

    public int getFunctionMask() {
        return functionMask;
    }

    public boolean isHideNetRadio() {
        return hideNetRadio;
    }

    public boolean isSupportOfflineShow() {
        return supportOfflineShow;
    }

    public boolean isSupportSd0() {
        return supportSd0;
    }

    public boolean isSupportSd1() {
        return supportSd1;
    }

    public boolean isSupportUsb() {
        return supportUsb;
    }

    /**
     * 解析数据
     *
     * @param data 数据
     * @return 输入数据中生效的数据长度
     */
    @Override
    public int parseData(byte[] data) {
        // Fewer than 5 bytes cannot hold the mask plus the current-function byte, so nothing is
        // changed and 0 is returned to show that no bytes were consumed.
        if(null == data || data.length < 5) return 0;
        ByteBuffer buffer = ByteBuffer.wrap(data);
        // ByteBuffer.wrap reads big-endian by default, so the bytes 00 00 01 0F give a mask of
        // 0x010F (271); the fifth byte is the current function.
        setFunctionMask(buffer.getInt()).setCurFunction(CHexConver.byteToInt(buffer.get()));
        // The sixth byte is optional; when it is absent, the flag fields keep their current
        // values.
        if (buffer.hasRemaining()) {
            byte val = buffer.get();
            // Flag i comes from bit i of the byte, as tested by CHexConver.checkBitValue. For
            // example, 0x05 has bits 0 and 2 set, which turns offline display and SD0 on and turns
            // USB, SD1 and hideNetRadio off.
            setSupportOfflineShow(CHexConver.checkBitValue(val, 0))
                    .setSupportUsb(CHexConver.checkBitValue(val, 1))
                    .setSupportSd0(CHexConver.checkBitValue(val, 2))
                    .setSupportSd1(CHexConver.checkBitValue(val, 3))
                    .setHideNetRadio(CHexConver.checkBitValue(val, 4));
        }
        // The position is 5 without the flags byte and 6 with it; any further bytes are ignored
        // and not counted.
        return buffer.position();
    }

    public FunctionConfiguration setCurFunction(int curFunction) {
        this.curFunction = curFunction;
        return this;
    }

    public FunctionConfiguration setFunctionMask(int functionMask) {
        this.functionMask = functionMask;
        return this;
    }

    public FunctionConfiguration setHideNetRadio(boolean hideNetRadio) {
        this.hideNetRadio = hideNetRadio;
        return this;
    }

    public FunctionConfiguration setSupportOfflineShow(boolean supportOfflineShow) {
        this.supportOfflineShow = supportOfflineShow;
        return this;
    }

    public FunctionConfiguration setSupportSd0(boolean supportSd0) {
        this.supportSd0 = supportSd0;
        return this;
    }

    public FunctionConfiguration setSupportSd1(boolean supportSd1) {
        this.supportSd1 = supportSd1;
        return this;
    }

    public FunctionConfiguration setSupportUsb(boolean supportUsb) {
        this.supportUsb = supportUsb;
        return this;
    }

    /**
     * 生成数据
     *
     * @return byte[]
     */
    @Override
    public byte[] toData() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            // Field order and bit positions here mirror parseData, so the output can be parsed
            // back; the mask goes out as four bytes via intToBigBytes.
            byteArrayOutputStream.write(CHexConver.intToBigBytes(functionMask));
            // Only the low 8 bits of curFunction are written, which matches the single byte that
            // parseData reads.
            byteArrayOutputStream.write((byte) curFunction);
            byte val = 0;
            val = CHexConver.setBitValue(val, 0, supportOfflineShow);
            val = CHexConver.setBitValue(val, 1, supportUsb);
            val = CHexConver.setBitValue(val, 2, supportSd0);
            val = CHexConver.setBitValue(val, 3, supportSd1);
            val = CHexConver.setBitValue(val, 4, hideNetRadio);
            byteArrayOutputStream.write(val);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return byteArrayOutputStream.toByteArray();
    }

    @Override
    public String toString() {
        return "FunctionConfiguration{" +
                "functionMask=" + functionMask +
                ", curFunction=" + curFunction +
                ", supportOfflineShow=" + supportOfflineShow +
                ", supportUsb=" + supportUsb +
                ", supportSd0=" + supportSd0 +
                ", supportSd1=" + supportSd1 +
                ", hideNetRadio=" + hideNetRadio +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads in exactly this order, so adding or reordering a field
        // means changing both together.
        dest.writeInt(this.functionMask);
        dest.writeInt(this.curFunction);
        dest.writeByte(this.supportOfflineShow ? (byte) 1 : (byte) 0);
        dest.writeByte(this.supportUsb ? (byte) 1 : (byte) 0);
        dest.writeByte(this.supportSd0 ? (byte) 1 : (byte) 0);
        dest.writeByte(this.supportSd1 ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hideNetRadio ? (byte) 1 : (byte) 0);
    }

    public FunctionConfiguration(Parcel in) {
        this.functionMask = in.readInt();
        this.curFunction = in.readInt();
        this.supportOfflineShow = in.readByte() != 0;
        this.supportUsb = in.readByte() != 0;
        this.supportSd0 = in.readByte() != 0;
        this.supportSd1 = in.readByte() != 0;
        this.hideNetRadio = in.readByte() != 0;
    }

    public static final Creator<FunctionConfiguration> CREATOR = new Creator<FunctionConfiguration>() {
        @Override
        public FunctionConfiguration createFromParcel(Parcel source) {
            return new FunctionConfiguration(source);
        }

        @Override
        public FunctionConfiguration[] newArray(int size) {
            return new FunctionConfiguration[size];
        }
    };
}
