/*
 * Holds sixteen device capability flags, which are unpacked from and packed into a two-byte
 * bitmask and also carried across Android Parcels. parseData fills the flags from bit indices 0 to
 * 7 of the first byte and, when a second byte exists, of the second byte. toData writes them back
 * at the same indices. writeToParcel and the Parcel constructor copy them as one byte per flag.
 * Each flag's bit index must match between parseData and toData, and the field order must match
 * between the two Parcel methods, or a round trip would swap flags.
 */
package com.jieli.bluetooth.bean.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.jieli.bluetooth.interfaces.IDataOp;
import com.jieli.bluetooth.utils.CHexConver;

import java.io.ByteArrayOutputStream;

/**
 * 智能设备扩展功能描述
 */
public class SysExpandFunc implements IDataOp, Parcelable {

    /**
     * The first eight fields come from byte 0 of the bitmask, in declaration order from bit index
     * 0 to 7.
     */
    private boolean isSupportMD5;
    private boolean isGameMode;
    private boolean isSupportSearchDevice;
    private boolean supportSoundCard = false;
    /**
     * Unlike the other flags, a set bit here means EQ must not be adjusted. It is read from and
     * written to bit index 4 of byte 0.
     */
    private boolean banEq; //禁止EQ。0表示可以调节EQ，1表示不可以调节EQ
    private boolean supportExternalFlashTransfer = false;
    private boolean supportAnc = false;
    private boolean supportReadErrorMSg;
    //第二个字节标志
    private boolean supportHearingAssist = false;
    private boolean supportAdaptiveANC = false;//支持自适应ANC
    private boolean supportDevConfigure = false;//支持读取设备相关配置
    private boolean supportSmartNoPick = false;
    private boolean supportSceneDenoising = false;//支持场景降噪
    private boolean supportWindNoiseDetection = false; //风噪检测

    /**
     * Bit index 6 of byte 1. Together with supportDoubleConnection at index 7, it completes the
     * second byte.
     */
    private boolean supportVocalBooster = false;//支持音乐人声增强
    private boolean supportDoubleConnection = false;
    /**
     * Returns how many bytes were consumed: 0 for null or empty input, 1 when only the first byte
     * is present, and 2 otherwise. Any bytes after the second are ignored.
     */
    @Override
    public int parseData(byte[] data) {
        // With no data, every flag keeps its current value and nothing is consumed.
        if (null == data || data.length == 0) return 0;
        byte byte0 = data[0];
        isSupportMD5 = CHexConver.checkBitValue(byte0, 0);
        isGameMode = CHexConver.checkBitValue(byte0, 1);
        isSupportSearchDevice = CHexConver.checkBitValue(byte0, 2);
        supportSoundCard = CHexConver.checkBitValue(byte0, 3);
        banEq = CHexConver.checkBitValue(byte0, 4);
        supportExternalFlashTransfer = CHexConver.checkBitValue(byte0, 5);
        supportAnc = CHexConver.checkBitValue(byte0, 6);
        supportReadErrorMSg = CHexConver.checkBitValue(byte0, 7);

        // With a single byte, the eight second-byte flags are not reset. They keep their defaults,
        // false, or whatever an earlier parse set.
        if (data.length <= 1) return 1;
        byte0 = data[1];
        supportHearingAssist = CHexConver.checkBitValue(byte0, 0);
        supportAdaptiveANC = CHexConver.checkBitValue(byte0, 1);
        supportDevConfigure = CHexConver.checkBitValue(byte0, 2);
        supportSmartNoPick = CHexConver.checkBitValue(byte0, 3);
        supportSceneDenoising = CHexConver.checkBitValue(byte0, 4);
        supportWindNoiseDetection = CHexConver.checkBitValue(byte0, 5);
        supportVocalBooster = CHexConver.checkBitValue(byte0, 6);
        supportDoubleConnection = CHexConver.checkBitValue(byte0, 7);
        return 2;
    }

    /**
     * Always produces exactly two bytes, even when the object was filled from a one-byte payload,
     * so the missing flags go out as their current values.
     */
    @Override
    public byte[] toData() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Each byte starts at 0 and has its flags applied at the same indices parseData reads. For
        // example, only isSupportMD5 and supportAnc set gives indices 0 and 6 in byte 0.
        byte byte0 = 0;
        byte0 = CHexConver.setBitValue(byte0, 0, isSupportMD5);
        byte0 = CHexConver.setBitValue(byte0, 1, isGameMode);
        byte0 = CHexConver.setBitValue(byte0, 2, isSupportSearchDevice);
        byte0 = CHexConver.setBitValue(byte0, 3, supportSoundCard);
        byte0 = CHexConver.setBitValue(byte0, 4, banEq);
        byte0 = CHexConver.setBitValue(byte0, 5, supportExternalFlashTransfer);
        byte0 = CHexConver.setBitValue(byte0, 6, supportAnc);
        byte0 = CHexConver.setBitValue(byte0, 7, supportReadErrorMSg);
        // ByteArrayOutputStream.write(int) keeps only the low eight bits, which is exactly the
        // packed byte here.
        outputStream.write(byte0);

        // The accumulator is cleared so that bits from byte 0 do not leak into byte 1.
        byte0 = 0;
        byte0 = CHexConver.setBitValue(byte0, 0, supportHearingAssist);
        byte0 = CHexConver.setBitValue(byte0, 1, supportAdaptiveANC);
        byte0 = CHexConver.setBitValue(byte0, 2, supportDevConfigure);
        byte0 = CHexConver.setBitValue(byte0, 3, supportSmartNoPick);
        byte0 = CHexConver.setBitValue(byte0, 4, supportSceneDenoising);
        byte0 = CHexConver.setBitValue(byte0, 5, supportWindNoiseDetection);
        byte0 = CHexConver.setBitValue(byte0, 6, supportVocalBooster);
        byte0 = CHexConver.setBitValue(byte0, 7, supportDoubleConnection);
        outputStream.write(byte0);
        return outputStream.toByteArray();
    }

    @Override
    public String toString() {
        return "SysExpandFunc{" +
                "isSupportMD5=" + isSupportMD5 +
                ", isGameMode=" + isGameMode +
                ", isSupportSearchDevice=" + isSupportSearchDevice +
                ", supportSoundCard=" + supportSoundCard +
                ", banEq=" + banEq +
                ", supportExternalFlashTransfer=" + supportExternalFlashTransfer +
                ", supportAnc=" + supportAnc +
                ", supportReadErrorMSg=" + supportReadErrorMSg +
                ", supportHearingAssist=" + supportHearingAssist +
                ", supportAdaptiveANC=" + supportAdaptiveANC +
                ", supportDevConfigure=" + supportDevConfigure +
                ", supportSmartNoPick=" + supportSmartNoPick +
                ", supportSceneDenoising=" + supportSceneDenoising +
                ", supportWindNoiseDetection=" + supportWindNoiseDetection +
                ", supportVocalBooster=" + supportVocalBooster +
                ", supportDoubleConnection=" + supportDoubleConnection +
                '}';
    }

    public boolean isBanEq() {
        return banEq;
    }

    public boolean isGameMode() {
        return isGameMode;
    }

    public boolean isSupportAdaptiveANC() {
        return supportAdaptiveANC;
    }

    public boolean isSupportAnc() {
        return supportAnc;
    }

    public boolean isSupportDevConfigure() {
        return supportDevConfigure;
    }

    public boolean isSupportDoubleConnection() {
        return supportDoubleConnection;
    }

    public boolean isSupportExternalFlashTransfer() {
        return supportExternalFlashTransfer;
    }

    public boolean isSupportHearingAssist() {
        return supportHearingAssist;
    }

    public boolean isSupportMD5() {
        return isSupportMD5;
    }

    public boolean isSupportReadErrorMSg() {
        return supportReadErrorMSg;
    }

    public boolean isSupportSceneDenoising() {
        return supportSceneDenoising;
    }

    public boolean isSupportSearchDevice() {
        return isSupportSearchDevice;
    }

    public boolean isSupportSmartNoPick() {
        return supportSmartNoPick;
    }

    public boolean isSupportSoundCard() {
        return supportSoundCard;
    }

    public boolean isSupportVocalBooster() {
        return supportVocalBooster;
    }

    public boolean isSupportWindNoiseDetection() {
        return supportWindNoiseDetection;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Sixteen bytes are written in this exact field order. The Parcel constructor reads them
        // back in the same order.
        dest.writeByte(isSupportMD5 ? (byte) 1 : (byte) 0);
        dest.writeByte(isGameMode ? (byte) 1 : (byte) 0);
        dest.writeByte(isSupportSearchDevice ? (byte) 1 : (byte) 0);
        dest.writeByte(supportSoundCard ? (byte) 1 : (byte) 0);
        dest.writeByte(banEq ? (byte) 1 : (byte) 0);
        dest.writeByte(supportExternalFlashTransfer ? (byte) 1 : (byte) 0);
        dest.writeByte(supportAnc ? (byte) 1 : (byte) 0);
        dest.writeByte(supportReadErrorMSg ? (byte) 1 : (byte) 0);
        dest.writeByte(supportHearingAssist ? (byte) 1 : (byte) 0);
        dest.writeByte(supportAdaptiveANC ? (byte) 1 : (byte) 0);
        dest.writeByte(supportDevConfigure ? (byte) 1 : (byte) 0);
        dest.writeByte(supportSmartNoPick ? (byte) 1 : (byte) 0);
        dest.writeByte(supportSceneDenoising ? (byte) 1 : (byte) 0);
        dest.writeByte(supportWindNoiseDetection ? (byte) 1 : (byte) 0);
        dest.writeByte(supportVocalBooster ? (byte) 1 : (byte) 0);
        dest.writeByte(supportDoubleConnection ? (byte) 1 : (byte) 0);
    }

    /**
     * Leaves every flag false until parseData or a Parcel fills it.
     */
    public SysExpandFunc() {
    }

    /**
     * Reads the sixteen flag bytes in the order writeToParcel wrote them. Any non-zero byte counts
     * as true.
     */
    public SysExpandFunc(Parcel in) {
        this.isSupportMD5 = in.readByte() != 0;
        this.isGameMode = in.readByte() != 0;
        this.isSupportSearchDevice = in.readByte() != 0;
        this.supportSoundCard = in.readByte() != 0;
        this.banEq = in.readByte() != 0;
        this.supportExternalFlashTransfer = in.readByte() != 0;
        this.supportAnc = in.readByte() != 0;
        this.supportReadErrorMSg = in.readByte() != 0;
        this.supportHearingAssist = in.readByte() != 0;
        this.supportAdaptiveANC = in.readByte() != 0;
        this.supportDevConfigure = in.readByte() != 0;
        this.supportSmartNoPick = in.readByte() != 0;
        this.supportSceneDenoising = in.readByte() != 0;
        this.supportWindNoiseDetection = in.readByte() != 0;
        this.supportVocalBooster = in.readByte() != 0;
        this.supportDoubleConnection = in.readByte() != 0;
    }

    /**
     * Lets Android rebuild instances from a Parcel through the Parcel constructor.
     */
    public static final Creator<SysExpandFunc> CREATOR = new Creator<SysExpandFunc>() {
        @Override
        public SysExpandFunc createFromParcel(Parcel source) {
            return new SysExpandFunc(source);
        }

        @Override
        public SysExpandFunc[] newArray(int size) {
            return new SysExpandFunc[size];
        }
    };
}
