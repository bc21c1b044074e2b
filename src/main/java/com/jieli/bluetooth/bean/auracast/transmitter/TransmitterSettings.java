/*
 * Holds a broadcast transmitter's name, audio format, encryption settings and transmit power, and
 * converts them to and from a sequence of LTV entries, one per field that is set. A null name or
 * encryption object and a zero format or power count as unset, and getTypeMask, hasType and toData
 * all skip them. Encryption payloads are handled by EncryptionSettings, whose flag-plus-code bytes
 * become the value of type 3. The Parcel methods carry the same four fields in a fixed order.
 */
package com.jieli.bluetooth.bean.auracast.transmitter;

import android.os.Parcel;
import android.os.Parcelable;

import com.jieli.bluetooth.bean.base.LtvData;
import com.jieli.bluetooth.interfaces.IDataOp;
import com.jieli.bluetooth.utils.CHexConver;
import com.jieli.bluetooth.utils.CommonUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * 发射器设置
 */
public class TransmitterSettings implements IDataOp, Parcelable {

    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_BROADCAST_NAME = 1;    //广播名称
    public static final int TYPE_AUDIO_FORMAT = 2;      //音频格式类型
    public static final int TYPE_ENCRYPTION_SETTINGS = 3;//加密设置
    public static final int TYPE_TRANSMIT_POWER = 4;    //发射功率

    /**
     * Member-less annotation that is kept in class files but not retained at runtime.
     */
    @Retention(RetentionPolicy.CLASS)
    public @interface SettingType {
    }

    private String broadcastName;
    private int audioFormat;
    private EncryptionSettings encryptionSettings;
    private int transmitPower;

    /**
     * All fields start unset, so toData on a fresh instance returns an empty array.
     */
    public TransmitterSettings() {
        this(null, 0, null, 0);
    }

    public TransmitterSettings(String broadcastName, int audioFormat,
                               EncryptionSettings encryptionSettings, int transmitPower) {
        this.broadcastName = broadcastName;
        this.audioFormat = audioFormat;
        this.encryptionSettings = encryptionSettings;
        this.transmitPower = transmitPower;
    }

    public int getAudioFormat() {
        return audioFormat;
    }

    public String getBroadcastName() {
        return broadcastName;
    }

    public EncryptionSettings getEncryptionSettings() {
        return encryptionSettings;
    }

    public int getTransmitPower() {
        return transmitPower;
    }

    /**
     * Builds the type codes of the set fields in ascending order. With a name and a power set, a
     * zero format and no encryption, the result is [1, 4].
     */
    public int[] getTypeMask() {
        List<Integer> list = new ArrayList<>();
        if (null != broadcastName) list.add(TYPE_BROADCAST_NAME);
        if (audioFormat != 0) list.add(TYPE_AUDIO_FORMAT);
        if (null != encryptionSettings) list.add(TYPE_ENCRYPTION_SETTINGS);
        if (transmitPower != 0) list.add(TYPE_TRANSMIT_POWER);

        int[] typeArray = new int[list.size()];
        for (int index = 0; index < typeArray.length; index++) {
            typeArray[index] = list.get(index);
        }

        return typeArray;
    }

    /**
     * Passes the current array from getTypeMask and the requested code to CommonUtil.hasType.
     */
    public boolean hasType(int type) {
        return CommonUtil.hasType(getTypeMask(), type);
    }

    /**
     * False both when no encryption settings exist and when they exist but are disabled.
     */
    public boolean isEncryption() {
        return null != encryptionSettings && encryptionSettings.isEnable();
    }

    @Override
    public int parseData(byte[] data) {
        // Unlike DeviceStateData, there is no leading length byte: the data is parsed directly as
        // LTV entries. Input under 2 bytes, or input with no entries, yields 0.
        if (null == data || data.length < 2) return 0;
        List<LtvData> ltvDataList = LtvData.parseLTVData(data);
        if (ltvDataList.isEmpty()) return 0;
        int size = 0;
        for (LtvData item : ltvDataList) {
            byte[] itemData = item.getData();
            switch (item.getType()) {
                case TYPE_BROADCAST_NAME:
                    try {
                        // Decodes with the platform default charset, matching getBytes in toData.
                        // A null payload throws, and that becomes a return of 0.
                        broadcastName = new String(itemData);
                    } catch (Exception e) {
                        return 0;
                    }
                    break;
                case TYPE_AUDIO_FORMAT:
                    // Early returns leave any fields parsed before them already updated.
                    if (itemData == null || itemData.length < 1) return 0;
                    audioFormat = CHexConver.byteToInt(itemData[0]);
                    break;
                case TYPE_ENCRYPTION_SETTINGS:
                    // An existing object is reused, so a payload with only the flag byte keeps the
                    // previous broadcast code.
                    if (null == encryptionSettings) encryptionSettings = new EncryptionSettings();
                    // A payload that EncryptionSettings parses to 0 bytes, such as an empty one,
                    // is skipped and not counted in the result.
                    if (encryptionSettings.parseData(itemData) <= 0) continue;
                    break;
                case TYPE_TRANSMIT_POWER:
                    if (itemData == null || itemData.length < 1) return 0;
                    transmitPower = CHexConver.byteToInt(itemData[0]);
                    break;
                default:
                    continue;
            }
            // The result sums payload lengths only, without type or length headers. A 2-byte name
            // plus a 1-byte format returns 3, and unknown types add nothing.
            size += itemData == null ? 0 : itemData.length;
        }
        return size;
    }

    public TransmitterSettings setAudioFormat(int audioFormat) {
        this.audioFormat = audioFormat;
        return this;
    }

    public TransmitterSettings setBroadcastName(String broadcastName) {
        this.broadcastName = broadcastName;
        return this;
    }

    public TransmitterSettings setEncryptionSettings(EncryptionSettings encryptionSettings) {
        this.encryptionSettings = encryptionSettings;
        return this;
    }

    public TransmitterSettings setTransmitPower(int transmitPower) {
        this.transmitPower = transmitPower;
        return this;
    }

    @Override
    public byte[] toData() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            byte[] value;
            if (null != broadcastName) {
                value = broadcastName.getBytes();
                outputStream.write(new LtvData(TYPE_BROADCAST_NAME, value).toData());
            }
            // Format and power each travel as the single byte produced by CHexConver.intToByte.
            if (audioFormat != 0) {
                value = new byte[1];
                value[0] = CHexConver.intToByte(audioFormat);
                outputStream.write(new LtvData(TYPE_AUDIO_FORMAT, value).toData());
            }
            // Entries are written in type order 1 to 4. The encryption entry is written even when
            // encryption is disabled; it carries the flag byte and, for a valid code, the 16 code
            // bytes.
            if (null != encryptionSettings) {
                value = encryptionSettings.toData();
                outputStream.write(new LtvData(TYPE_ENCRYPTION_SETTINGS, value).toData());
            }
            if (transmitPower != 0) {
                value = new byte[1];
                value[0] = CHexConver.intToByte(transmitPower);
                outputStream.write(new LtvData(TYPE_TRANSMIT_POWER, value).toData());
            }
        } catch (IOException ignored) {
        }
        return outputStream.toByteArray();
    }

    @Override
    public String toString() {
        return "TransmitterSettings{" +
                "broadcastName='" + broadcastName + '\'' +
                ", audioFormat=" + audioFormat +
                ", encryptionSettings=" + encryptionSettings +
                ", transmitPower=" + transmitPower +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.broadcastName);
        dest.writeInt(this.audioFormat);
        // A null encryptionSettings is allowed here and comes back as null in the Parcel
        // constructor, which must read the fields in this same order.
        dest.writeParcelable(this.encryptionSettings, flags);
        dest.writeInt(this.transmitPower);
    }

    public TransmitterSettings(Parcel in) {
        this.broadcastName = in.readString();
        this.audioFormat = in.readInt();
        this.encryptionSettings = in.readParcelable(EncryptionSettings.class.getClassLoader());
        this.transmitPower = in.readInt();
    }

    public static final Parcelable.Creator<TransmitterSettings> CREATOR = new Parcelable.Creator<TransmitterSettings>() {
        @Override
        public TransmitterSettings createFromParcel(Parcel source) {
            return new TransmitterSettings(source);
        }

        @Override
        public TransmitterSettings[] newArray(int size) {
            return new TransmitterSettings[size];
        }
    };
}
