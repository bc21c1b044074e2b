/*
 * Holds one translation outcome: an id, the NLP result text, the translated text, the source and
 * target language codes, and the audio format of the spoken result. It can also hold the spoken
 * result itself as an AudioData packet. The fields start with defaults of Chinese to English,
 * mono, 16000 Hz and format 2, and are filled with chained setters. cloneObject copies the values
 * into a new instance. The Parcel form writes and reads the fields in one fixed order and nests
 * the AudioData as its own Parcelable.
 */
package com.jieli.bluetooth.bean.translation;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * 翻译结果
 */
public class TranslationResult implements Parcelable {
    /**
     * 数据的id
     */
    private long id = 0;
    /**
     * NLP识别的结果
     */
    private String nlpText = "";
    /**
     * 原语言类型(ISO639-2)
     */
    private String srcLanguage = "zho";
    /**
     * 目标语言类型(ISO639-2)
     */
    private String destLanguage = "eng";
    /**
     * 翻译文本
     */
    private String translationText = ""; //翻译文本
    /**
     * 音频声道数 1-单通道，2-双通道
     */
    private int channel = 1;    //1-单通道，2-双通道
    /**
     * 采样率
     */
    private int sampleRate = 16000;
    /**
     * 音频格式
     */
    private int format = 2;
    /**
     * 翻译结果的TTS音频数据
     */
    private AudioData translationTTSData;

    public TranslationResult() {
    }

    /**
     * The copy shares the same AudioData object as the original, so changes made through that
     * object show in both. The strings are immutable and the numbers are copied by value.
     */
    public TranslationResult cloneObject() {
        return new TranslationResult()
                .setId(id)
                .setNlpText(nlpText)
                .setSrcLanguage(srcLanguage)
                .setDestLanguage(destLanguage)
                .setTranslationText(translationText)
                .setChannel(channel)
                .setSampleRate(sampleRate)
                .setFormat(format)
                .setTranslationTTSData(translationTTSData);
    }

    public int getChannel() {
        return channel;
    }

    public String getDestLanguage() {
        return destLanguage;
    }

    public int getFormat() {
        return format;
    }

    public long getId() {
        return id;
    }

    public String getNlpText() {
        return nlpText;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public String getSrcLanguage() {
        return srcLanguage;
    }

    public AudioData getTranslationTTSData() {
        return translationTTSData;
    }

    public String getTranslationText() {
        return translationText;
    }

    public TranslationResult setChannel(int channel) {
        this.channel = channel;
        return this;
    }

    public TranslationResult setDestLanguage(String destLanguage) {
        this.destLanguage = destLanguage;
        return this;
    }

    public TranslationResult setFormat(int format) {
        this.format = format;
        return this;
    }

    public TranslationResult setId(long id) {
        this.id = id;
        return this;
    }

    public TranslationResult setNlpText(String nlpText) {
        this.nlpText = nlpText;
        return this;
    }

    public TranslationResult setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
        return this;
    }

    public TranslationResult setSrcLanguage(String srcLanguage) {
        this.srcLanguage = srcLanguage;
        return this;
    }

    public TranslationResult setTranslationTTSData(AudioData translationTTSData) {
        this.translationTTSData = translationTTSData;
        return this;
    }

    public TranslationResult setTranslationText(String translationText) {
        this.translationText = translationText;
        return this;
    }

    @Override
    public String toString() {
        // Prints translationTTSData through AudioData.toString, which shows the payload length
        // rather than its bytes, or prints null when no packet is set.
        return "TranslateResult{" +
                "id=" + id +
                ", nlpText='" + nlpText + '\'' +
                ", srcLanguage='" + srcLanguage + '\'' +
                ", destLanguage='" + destLanguage + '\'' +
                ", translationText='" + translationText + '\'' +
                ", channel=" + channel +
                ", sampleRate=" + sampleRate +
                ", format=" + format +
                ", translationTTSData=" + translationTTSData +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        // writeString accepts null, but the Parcel constructor rejects null for all four strings.
        // The setters must therefore not leave any of them null before parceling.
        dest.writeString(nlpText);
        dest.writeString(srcLanguage);
        dest.writeString(destLanguage);
        dest.writeString(translationText);
        dest.writeInt(channel);
        dest.writeInt(sampleRate);
        dest.writeInt(format);
        // A null translationTTSData is allowed and comes back as null.
        dest.writeParcelable(translationTTSData, flags);
    }

    public TranslationResult(Parcel in) {
        id = in.readLong();
        // Reads must follow the order in writeToParcel exactly. A null string read here throws
        // NullPointerException.
        nlpText = Objects.requireNonNull(in.readString());
        srcLanguage = Objects.requireNonNull(in.readString());
        destLanguage = Objects.requireNonNull(in.readString());
        translationText = Objects.requireNonNull(in.readString());
        channel = in.readInt();
        sampleRate = in.readInt();
        format = in.readInt();
        // AudioData's class loader is passed so the nested packet can be rebuilt through
        // AudioData.CREATOR.
        translationTTSData = in.readParcelable(AudioData.class.getClassLoader());
    }

    public static final Creator<TranslationResult> CREATOR = new Creator<TranslationResult>() {
        @Override
        public TranslationResult createFromParcel(Parcel in) {
            return new TranslationResult(in);
        }

        @Override
        public TranslationResult[] newArray(int size) {
            return new TranslationResult[size];
        }
    };
}
