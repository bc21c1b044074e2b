/*
 * Holds one audio packet exchanged with a device and converts it between three forms: the byte
 * layout read by parseData and written by toData, the Android Parcel form, and plain fields. The
 * byte layout is source, type and count as one byte each, then a two-byte CRC, then a two-byte
 * payload length, then the payload. A packet built from fields gets its CRC from CryptoUtil.CRC16
 * and a blockMtu chosen by its type. A parsed packet keeps blockMtu at zero until setBlockMtu is
 * called. blockMtu goes through the Parcel but is never part of the byte layout.
 */
package com.jieli.bluetooth.bean.translation;

import android.os.Parcel;
import android.os.Parcelable;

import com.jieli.bluetooth.constant.Constants;
import com.jieli.bluetooth.exception.ParseDataException;
import com.jieli.bluetooth.interfaces.IDataOp;
import com.jieli.bluetooth.utils.CHexConver;
import com.jieli.bluetooth.utils.CryptoUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Objects;

/**
 * 音频数据
 */
public class AudioData implements IDataOp, Parcelable {

    /**
     * 音频数据来源-未知
     */
    public static final int SOURCE_UNKNOWN = -1;
    /**
     * 音频数据来源-文件
     */
    public static final int SOURCE_FILE = 0;
    /**
     * 音频数据来源-设备的 mic
     */
    public static final int SOURCE_DEVICE_MIC = 1;
    /**
     * 音频数据来源-手机的 mic
     */
    public static final int SOURCE_PHONE_MIC = 2;
    /**
     * 音频数据来源-电话上行
     */
    public static final int SOURCE_E_SCO_UP_LINK = 3;
    /**
     * 音频数据来源-电话下行
     */
    public static final int SOURCE_E_SCO_DOWN_LINK = 4;
    /**
     * 音频数据来源-混音
     */
    public static final int SOURCE_E_SCO_MIX = 6;
    /**
     * 音频数据来源-mSBC 下行
     */
    public static final int SOURCE_M_SBC = 5;
    /**
     * 音频数据源： 0-文件，1-设备mic，2-手机mic，3-电话上行，4-电话下行，5-mSBC下行
     */
    private int source; //0-文件，1-设备mic，2-手机mic，3-电话上行，4-电话下行，5-mSBC下行
    /**
     * 音频数据类型： 0-CVSD，1-SBC， 2-JL_SPEEX，3-OPUS，4-JL_OPUS
     */
    private int type; //0-CVSD，1-SBC， 2-JL_SPEEX，3-OPUS，4-JL_OPUS
    /**
     * 包自增数
     */
    private int count = 0;
    /**
     * 音频数据的crc
     */
    private short crc;
    /**
     * 音频
     */
    private byte[] audioData = new byte[0];
    /**
     * 当次发送数据,最大值(发送不超过该值)
     */
    private int blockMtu;

    /**
     * Fails only when parseData returns 0, which happens for null input or input shorter than the
     * 7-byte header. A header whose length field is 0 still succeeds and leaves audioData as the
     * initial empty array.
     */
    public AudioData(byte[] data) throws ParseDataException {
        int length = parseData(data);
        if (length <= 0) {
            throw new ParseDataException(length);
        }
    }

    public byte[] getAudioData() {
        return audioData;
    }

    public int getBlockMtu() {
        return blockMtu;
    }

    public int getCount() {
        return count;
    }

    public short getCrc() {
        return crc;
    }

    public int getSource() {
        return source;
    }

    public int getType() {
        return type;
    }

    @Override
    public int parseData(byte[] data) {
        // Seven bytes is the fixed header: three single bytes and two shorts. Returning 0 here is
        // what makes the byte-array constructor throw.
        if (null == data || data.length < 7) return 0;
        short temp1;
        ByteBuffer bb = ByteBuffer.wrap(data);
        source = CHexConver.byteToInt(bb.get());
        type = CHexConver.byteToInt(bb.get());
        count = CHexConver.byteToInt(bb.get());
        // ByteBuffer reads big-endian by default, so the bytes 12 34 give a crc of 0x1234.
        crc = bb.getShort();
        temp1 = bb.getShort();
        // The payload is copied only when the declared length is positive and all of it is
        // present. For example, a length of 5 with only 3 bytes left skips the copy, keeps the
        // previous audioData and returns 7.
        if (temp1 > 0 && bb.remaining() >= temp1) {
            audioData = new byte[temp1];
            bb.get(audioData);
        }
        // Returns the number of bytes consumed: 7, plus the payload length when the payload was
        // copied.
        return bb.position();
    }

    /**
     * 当次发送数据最大值
     *
     * @param blockMtu ：当次发送数据最大值
     * @return AudioData
     */
    public AudioData setBlockMtu(int blockMtu) {
        this.blockMtu = blockMtu;
        return this;
    }

    @Override
    public byte[] toData() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // ByteArrayOutputStream.write(int) keeps only the low eight bits of source, type and
            // count, which matches the single bytes parseData reads.
            bos.write(source);
            bos.write(type);
            bos.write(count);
            bos.write(CHexConver.shortToBigBytes(crc));
            int temp = audioData.length;
            // The length goes before the payload so parseData can size its copy from it.
            bos.write(CHexConver.int2byte2(temp));
            if (temp > 0) {
                bos.write(audioData);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bos.toByteArray();
    }

    @Override
    public String toString() {
        return "AudioData{" +
                "source=" + source +
                ", type=" + Constants.printAudioType(type) +
                ", count=" + count +
                ", crc=" + crc +
                ", audioData=" + audioData.length +
                ", blockMtu=" + blockMtu +
                '}';
    }

    /**
     * @param source : 音频来源(文件,设备 MIC,手机 MIC,电话上行,电话下行,MSBC 下行)
     * @param type   : 音频类型
     * @param data   : 音频数据
     */
    public AudioData(int source, int type, byte[] data) {
        // Count starts at 0 and the CRC is computed over the payload with an initial value of 0,
        // so the caller supplies only source, type and bytes.
        this(source, type, 0, CryptoUtil.CRC16(data, (short) 0x0000), data);
    }

    /**
     * @param source : 音频来源(文件,设备 MIC,手机 MIC,电话上行,电话下行,MSBC 下行)
     * @param type   : 音频类型
     * @param count  : 包自增数
     * @param crc    : 音频数据的 crc
     * @param data   : 音频数据
     */
    public AudioData(int source, int type, int count, short crc, byte[] data) {
        this.source = source;
        this.type = type;
        this.count = count;
        this.crc = crc;
        this.audioData = data;
        // Type 4 gets a send limit of 240 - 30 = 210 bytes; every other type gets 240 - 40 = 200.
        if (type == 4) {
            blockMtu = 240 - 30;
        } else {
            blockMtu = 240 - 40;
        }
    }

    public AudioData(Parcel in) {
        source = in.readInt();
        type = in.readInt();
        count = in.readInt();
        // crc was written as an int and is narrowed back to a short here. Reads must follow the
        // same order as writeToParcel.
        crc = (short) in.readInt();
        // Throws if the Parcel holds a null array, so audioData is never null after unparceling.
        audioData = Objects.requireNonNull(in.createByteArray());
        blockMtu = in.readInt();
    }

    public static final Creator<AudioData> CREATOR = new Creator<AudioData>() {
        @Override
        public AudioData createFromParcel(Parcel in) {
            return new AudioData(in);
        }

        @Override
        public AudioData[] newArray(int size) {
            return new AudioData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(source);
        dest.writeInt(type);
        dest.writeInt(count);
        dest.writeInt(crc);
        dest.writeByteArray(audioData);
        dest.writeInt(blockMtu);
    }
}
