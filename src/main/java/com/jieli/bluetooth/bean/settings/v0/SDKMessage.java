/*
 * Carries the device's SDK identity, namely project, product and chip numbers, plus an optional
 * SDKConfigure, decoded from the payload of a SettingFunction whose function value is 8. parseData
 * lets the superclass split the frame, then walks the payload with a ByteBuffer and fills fields
 * through the chained setters. The no-argument constructor builds an empty message with function
 * 8, and the Parcel constructor reads fields in the order writeToParcel writes them.
 */
package com.jieli.bluetooth.bean.settings.v0;

import android.os.Parcel;
import android.os.Parcelable;

import com.jieli.bluetooth.utils.CHexConver;

import java.nio.ByteBuffer;

/**
 * SDK信息设置实体
 */
public class SDKMessage extends SettingFunction {
    public static final Parcelable.Creator<SDKMessage> CREATOR = new Parcelable.Creator<SDKMessage>() {
        @Override
        public SDKMessage createFromParcel(Parcel source) {
            return new SDKMessage(source);
        }

        @Override
        public SDKMessage[] newArray(int size) {
            return new SDKMessage[size];
        }
    };
    /**  项目编号支持  **/
    public static final int PROJECT_CHARGING_CASE = 1;     //充电仓项目

    /**  产品ID支持  **/
    public static final int PRODUCT_COLOR_SCREEN = 1;      //彩屏产品

    /**  芯片ID支持  **/
    public static final int CHIP_701N = 1;                 //701N
    public static final int CHIP_707N = 2;                 //707N


    private int project;   //项目编号
    private int product;   //产品ID
    private int chip;      //芯片ID
    private SDKConfigure configure; //SDK配置信息

    public SDKMessage(byte[] data) {
        super(data);
    }

    public int getChip() {
        return chip;
    }

    public SDKConfigure getConfigure() {
        return configure;
    }

    public int getProduct() {
        return product;
    }

    public int getProject() {
        return project;
    }

    /**
     * False whenever no configuration block was parsed or set.
     */
    public boolean isSupportGif(){
        return null != configure && configure.isSupportGif();
    }

    /**
     * Only a positive superclass result is handled, and any function other than 8 returns -1. The
     * payload needs at least 6 bytes for three big-endian signed shorts; shorter payloads leave
     * fields as they were but still return ret. Example: 00 01 00 01 00 02 01 01 gives project 1,
     * product 1, chip 2, then length 1 and one config byte 01 passed to SDKConfigure.
     */
    @Override
    public int parseData(byte[] data) {
        int ret = super.parseData(data);
        if (ret > 0) {
            if (getFunction() != 8) {
                return -1;
            }
            byte[] dat = getPayload();
            if (dat.length >= 6) {
                ByteBuffer buffer = ByteBuffer.wrap(dat);
                setProject((int) buffer.getShort())
                        .setProduct((int) buffer.getShort())
                        .setChip((int) buffer.getShort());
                // After the ids comes a one-byte length and that many bytes; if fewer bytes remain
                // than the length says, configure is not set.
                if (buffer.hasRemaining()) {
                    int length = CHexConver.byteToInt(buffer.get());
                    if (buffer.remaining() >= length) {
                        byte[] configure = new byte[length];
                        buffer.get(configure);
                        SDKConfigure sdkConfigure = new SDKConfigure();
                        sdkConfigure.parseData(configure);
                        setConfigure(sdkConfigure);
                    }
                }
            }
        }
        return ret;
    }

    public SDKMessage setChip(int chip) {
        this.chip = chip;
        return this;
    }

    public SDKMessage setConfigure(SDKConfigure configure) {
        this.configure = configure;
        return this;
    }

    public SDKMessage setProduct(int product) {
        this.product = product;
        return this;
    }

    public SDKMessage setProject(int project) {
        this.project = project;
        return this;
    }

    @Override
    public String toString() {
        return "SDKMessage{" +
                "project=" + project +
                ", product=" + product +
                ", chip=" + chip +
                '}';
    }

    /**
     * configure may be null; writeParcelable records that and the Parcel constructor reads it back
     * using SDKConfigure's class loader.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.project);
        dest.writeInt(this.product);
        dest.writeInt(this.chip);
        dest.writeParcelable(this.configure, flags);
    }

    /**
     * Empty payload with function value 8, the value parseData requires.
     */
    public SDKMessage() {
        super(8, 0, 0, new byte[0]);
    }

    public SDKMessage(Parcel in) {
        super(in);
        this.project = in.readInt();
        this.product = in.readInt();
        this.chip = in.readInt();
        this.configure = in.readParcelable(SDKConfigure.class.getClassLoader());
    }
}
