/*
 * Describes the working mode a device is asked to enter, together with its audio format. It
 * converts to and from a seven-byte layout: mode, audioType and channel as single bytes, followed
 * by a four-byte sampleRate. The recording strategy is derived from the mode in the field
 * constructor and can be changed with setRecordingStrategy. The strategy travels only through the
 * Parcel form, not through the byte layout. Static print helpers turn mode and strategy codes into
 * readable labels for toString, and two source-retained IntDef annotations group the allowed
 * codes.
 */
package com.jieli.bluetooth.bean.translation;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.IntDef;

import com.jieli.bluetooth.constant.Constants;
import com.jieli.bluetooth.interfaces.IDataOp;
import com.jieli.bluetooth.utils.CHexConver;
import com.jieli.bluetooth.utils.CommonUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.ByteBuffer;

/**
 * 翻译模式
 */
public class TranslationMode implements IDataOp, Parcelable {
    /**
     * 录音机模式
     */
    public static final int MODE_RECORD = 1;
    /**
     * MultiMedia(含录音)
     */
    public static final int MODE_AUDIO_TRANSLATION = 4;
    /**
     * 录音翻译模式
     */
    public static final int MODE_RECORDING_TRANSLATION = 2;
    /**
     * 面板机面对面模式
     */
    public static final int MODE_FACE_TO_FACE_TRANSLATION = 5;
    /**
     * 通话翻译模式
     */
    public static final int MODE_CALL_TRANSLATION = 3;
    /**
     * 立体声双耳通话翻译模式
     */
    public static final int MODE_CALL_TRANSLATION_WITH_STEREO = 6;
    /**
     * 空闲模式
     */
    public static final int MODE_IDLE = 0;
    /**
     * 通话录音模式
     */
    public static final int MODE_CALL_RECORD = 7;
    /**
     * Recording strategy codes. They are also listed by the RecordingStrategy annotation and
     * labelled by printRecordingStrategy.
     */
    public static final int STRATEGY_CUSTOM_RECORDING = 0;
    public static final int STRATEGY_DEVICE_ALWAYS_RECORDING = 1;
    public static final int STRATEGY_DEVICE_AUTO_RECORDING = 2;
    /**
     * 翻译模式 :录音机(1),录音翻译(2),通话翻译(3),面对面翻译(5),空闲(0)
     */
    private int mode;
    /**
     * @see Constants#AUDIO_CVSD
     * @see Constants#AUDIO_SBC
     * @see Constants#AUDIO_JL_SPEEX
     * @see Constants#AUDIO_OPUS
     * @see Constants#AUDIO_OPUS_JL
     */
    private int audioType;
    /**
     * 声道数， 1：单通道， 2：双通道(录音翻译时是双路录音)
     */
    private int channel;
    /**
     * 采样率
     *
     * @see Constants#SAMPLE_RATE_8K
     * @see Constants#SAMPLE_RATE_11025K
     * @see Constants#SAMPLE_RATE_12K
     * @see Constants#SAMPLE_RATE_16K
     * @see Constants#SAMPLE_RATE_22K
     * @see Constants#SAMPLE_RATE_24K
     * @see Constants#SAMPLE_RATE_32K
     * @see Constants#SAMPLE_RATE_44K
     * @see Constants#SAMPLE_RATE_48K
     * @see Constants#SAMPLE_RATE_64K
     * @see Constants#SAMPLE_RATE_88K
     * @see Constants#SAMPLE_RATE_96K
     */
    private int sampleRate;
    /**
     * 录音策略 0-自定义录音方式，1-设备一直录音，2-设备自动录音
     */
    private int recordingStrategy;

    /**
     * The result of parseData is not checked. On null or short input every field keeps its default
     * of 0, which is MODE_IDLE. recordingStrategy is never set on this path, so it is always 0,
     * STRATEGY_CUSTOM_RECORDING.
     */
    public TranslationMode(byte[] data) {
        parseData(data);
    }

    /**
     * 格式：模式：参数
     * {@link #MODE_RECORD}：录音机模式
     * {@link #MODE_RECORDING_TRANSLATION}：录音翻译模式
     * {@link #MODE_FACE_TO_FACE_TRANSLATION}：面对面翻译模式,
     * {@link #MODE_CALL_TRANSLATION}：通话翻译模式,
     * {@link #MODE_CALL_TRANSLATION_WITH_STEREO}：立体声双耳通话翻译模式
     * {@link #MODE_CALL_RECORD}：通话录音模式
     * {@link #MODE_AUDIO_TRANSLATION}：MultiMedia(含录音)
     * {@link #MODE_IDLE}：空闲模式
     *
     * @param mode 翻译模式
     * @return 装填好模式后的字符串
     */
    public static String printTranslationMode(int mode) {
        String modeStr;
        // A known code prints its name with its value in parentheses, for example
        // MODE_CALL_TRANSLATION(3). Any other code falls to the default branch and is passed to
        // the UNKNOWN_MODE(%d) format.
        switch (mode) {
            default:
                modeStr = CommonUtil.formatString("UNKNOWN_MODE(%d)", mode);
                break;

            case MODE_RECORD:
                modeStr = "MODE_RECORD(" + MODE_RECORD + ")";
                break;

            case MODE_RECORDING_TRANSLATION:
                modeStr = "MODE_RECORDING_TRANSLATION(" + MODE_RECORDING_TRANSLATION + ")";
                break;

            case MODE_FACE_TO_FACE_TRANSLATION:
                modeStr = "MODE_FACE_TO_FACE_TRANSLATION(" + MODE_FACE_TO_FACE_TRANSLATION + ")";
                break;

            case MODE_CALL_TRANSLATION:
                modeStr = "MODE_CALL_TRANSLATION(" + MODE_CALL_TRANSLATION + ")";
                break;

            case MODE_CALL_TRANSLATION_WITH_STEREO:
                modeStr = "MODE_CALL_TRANSLATION_WITH_STEREO(" + MODE_CALL_TRANSLATION_WITH_STEREO + ")";
                break;

            case MODE_CALL_RECORD:
                modeStr = "MODE_CALL_RECORD(" + MODE_CALL_RECORD + ")";
                break;

            case MODE_AUDIO_TRANSLATION:
                modeStr = "MODE_AUDIO_TRANSLATION(" + MODE_AUDIO_TRANSLATION + ")";
                break;

            case MODE_IDLE:
                modeStr = "MODE_IDLE(" + MODE_IDLE + ")";
                break;
        }
        return modeStr;
    }

    public static String printRecordingStrategy(int strategy) {
        String str;
        // Uses the same scheme as printTranslationMode: 1 prints
        // STRATEGY_DEVICE_ALWAYS_RECORDING(1), and any code outside 0 to 2 goes through the
        // UNKNOWN_STRATEGY(%d) format.
        switch (strategy) {
            default:
                str = CommonUtil.formatString("UNKNOWN_STRATEGY(%d)", strategy);
                break;

            case STRATEGY_CUSTOM_RECORDING:
                str = "STRATEGY_CUSTOM_RECORDING(" + STRATEGY_CUSTOM_RECORDING + ")";
                break;

            case STRATEGY_DEVICE_ALWAYS_RECORDING:
                str = "STRATEGY_DEVICE_ALWAYS_RECORDING(" + STRATEGY_DEVICE_ALWAYS_RECORDING + ")";
                break;

            case STRATEGY_DEVICE_AUTO_RECORDING:
                str = "STRATEGY_DEVICE_AUTO_RECORDING(" + STRATEGY_DEVICE_AUTO_RECORDING + ")";
                break;
        }
        return str;
    }

    public int getAudioType() {
        return audioType;
    }

    public int getChannel() {
        return channel;
    }

    public int getMode() {
        return mode;
    }

    public int getRecordingStrategy() {
        return recordingStrategy;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    /**
     * 解析命令
     *
     * @param data : 命令数据
     */
    @Override
    public int parseData(byte[] data) {
        // Returns 0 without touching any field when fewer than the 7 needed bytes are present.
        if (null == data || data.length < 7) {
            return 0x0000;
        }
        ByteBuffer bb = ByteBuffer.wrap(data);
        // Each setter returns this, so the four reads run in wire order. The sample rate is read
        // big-endian, so the bytes 00 00 3E 80 give 16000.
        setMode(CHexConver.byteToInt(bb.get())) //翻译模式
                .setAudioType(CHexConver.byteToInt(bb.get()))   //音频类型
                .setChannel(CHexConver.byteToInt(bb.get()))     //声道数
                .setSampleRate(bb.getInt());    //采样率
        // Returns 7 on success. Bytes after the seventh are ignored, and recordingStrategy is left
        // unchanged.
        return bb.position();
    }

    public TranslationMode(int mode) {
        // Defaults the audio type to 2.
        this(mode, 2);
    }

    public TranslationMode(int mode, int audioType) {
        // Defaults to one channel at 16000 Hz.
        this(mode, audioType, 1, 16000);
    }

    public TranslationMode(int mode, int audioType, int channel, int sampleRate) {
        this.mode = mode;
        this.audioType = audioType;
        this.channel = channel;
        this.sampleRate = sampleRate;
        // Only MODE_AUDIO_TRANSLATION starts with the device always recording; every other mode
        // starts with the custom strategy. A later setMode does not derive the strategy again, so
        // callers must adjust it themselves.
        if (mode == TranslationMode.MODE_AUDIO_TRANSLATION) {
            recordingStrategy = TranslationMode.STRATEGY_DEVICE_ALWAYS_RECORDING;
        } else {
            recordingStrategy = TranslationMode.STRATEGY_CUSTOM_RECORDING;
        }
    }

    public TranslationMode setAudioType(int audioType) {
        this.audioType = audioType;
        return this;
    }

    public TranslationMode setChannel(int channel) {
        this.channel = channel;
        return this;
    }

    /**
     * @param mode ：翻译模式
     */
    public TranslationMode setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public TranslationMode setRecordingStrategy(int recordingStrategy) {
        this.recordingStrategy = recordingStrategy;
        return this;
    }

    public TranslationMode setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
        return this;
    }

    @Override
    public byte[] toData() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // Each single-byte write keeps only the low eight bits, which matches the bytes
            // parseData reads back.
            bos.write(mode); //翻译模式
            bos.write(audioType); //音频类型
            bos.write(channel); //声道数
            // recordingStrategy is not written, so a round trip through toData and parseData loses
            // it.
            bos.write(CHexConver.intToBigBytes(sampleRate)); //采样率
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bos.toByteArray();
    }

    @Override
    public String toString() {
        return "TranslationMode{" +
                "mode=" + printTranslationMode(mode) +
                ", audioType=" + Constants.printAudioType(audioType) +
                ", channel=" + channel +
                ", sampleRate=" + sampleRate +
                ", recordingStrategy=" + printRecordingStrategy(recordingStrategy) +
                '}';
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // recordingStrategy is written last. The Parcel constructor must read the fields in this
        // same order.
        dest.writeInt(mode);
        dest.writeInt(audioType);
        dest.writeInt(channel);
        dest.writeInt(sampleRate);
        dest.writeInt(recordingStrategy);
    }

    /**
     * Restores every field, including recordingStrategy, which the byte-array path cannot carry.
     */
    public TranslationMode(Parcel in) {
        mode = in.readInt();
        audioType = in.readInt();
        channel = in.readInt();
        sampleRate = in.readInt();
        recordingStrategy = in.readInt();
    }

    public static final Creator<TranslationMode> CREATOR = new Creator<TranslationMode>() {
        @Override
        public TranslationMode createFromParcel(Parcel in) {
            return new TranslationMode(in);
        }

        @Override
        public TranslationMode[] newArray(int size) {
            return new TranslationMode[size];
        }
    };

    /**
     * 录音策略
     */
    @IntDef({STRATEGY_CUSTOM_RECORDING, STRATEGY_DEVICE_ALWAYS_RECORDING, STRATEGY_DEVICE_AUTO_RECORDING})
    @Retention(RetentionPolicy.SOURCE)
    public @interface RecordingStrategy {
    }

    /**
     * 翻译模式
     */
    @IntDef({MODE_RECORD, MODE_AUDIO_TRANSLATION, MODE_RECORDING_TRANSLATION, MODE_CALL_TRANSLATION, MODE_CALL_TRANSLATION_WITH_STEREO, MODE_FACE_TO_FACE_TRANSLATION, MODE_IDLE, MODE_CALL_RECORD})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Mode {
    }
}
