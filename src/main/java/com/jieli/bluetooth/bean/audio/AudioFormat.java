/*
 * Holds one audio format's parameters as an immutable value that Android can pass between
 * components as a Parcelable. Each field is set once, either by the full constructor or by the
 * Parcel constructor, and nothing is checked or normalised on the way in. Callers therefore get
 * back exactly the values they supplied.
 */
package com.jieli.bluetooth.bean.audio;

import android.os.Parcel;
import android.os.Parcelable;

public class AudioFormat implements Parcelable {

    private final int id;
    private final String name;
    private final long sampleRate;
    private final int SDUInterval;
    private final int packetLength;
    private final double codeRate;
    private final int reSend;
    private final int maxTransportLatency;
    private final int presentationLatency;

    /**
     * Stores every argument unchanged: negative numbers and a null name are accepted as given.
     */
    public AudioFormat(int id, String name, long sampleRate, int SDUInterval,
                       int packetLength, double codeRate, int reSend, int maxTransportLatency, int presentationLatency) {
        this.id = id;
        this.name = name;
        this.sampleRate = sampleRate;
        this.SDUInterval = SDUInterval;
        this.packetLength = packetLength;
        this.codeRate = codeRate;
        this.reSend = reSend;
        this.maxTransportLatency = maxTransportLatency;
        this.presentationLatency = presentationLatency;
    }

    public double getCodeRate() {
        return codeRate;
    }

    public int getId() {
        return id;
    }

    public int getMaxTransportLatency() {
        return maxTransportLatency;
    }

    public String getName() {
        return name;
    }

    public int getPacketLength() {
        return packetLength;
    }

    public int getPresentationLatency() {
        return presentationLatency;
    }

    public int getReSend() {
        return reSend;
    }

    public int getSDUInterval() {
        return SDUInterval;
    }

    public long getSampleRate() {
        return sampleRate;
    }

    @Override
    public String toString() {
        return "AudioFormat{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", sampleRate=" + sampleRate +
                ", SDUInterval=" + SDUInterval +
                ", packetLength=" + packetLength +
                ", codeRate=" + codeRate +
                ", reSend=" + reSend +
                ", maxTransportLatency=" + maxTransportLatency +
                ", presentationLatency=" + presentationLatency +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        // sampleRate is the only long and codeRate the only double, so these calls must stay
        // writeLong and writeDouble to keep the byte layout in step with the reader.
        dest.writeLong(this.sampleRate);
        dest.writeInt(this.SDUInterval);
        dest.writeInt(this.packetLength);
        dest.writeDouble(this.codeRate);
        dest.writeInt(this.reSend);
        dest.writeInt(this.maxTransportLatency);
        dest.writeInt(this.presentationLatency);
    }

    /**
     * Reads in exactly the order writeToParcel wrote, so name comes back null if null was written.
     */
    public AudioFormat(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.sampleRate = in.readLong();
        this.SDUInterval = in.readInt();
        this.packetLength = in.readInt();
        this.codeRate = in.readDouble();
        this.reSend = in.readInt();
        this.maxTransportLatency = in.readInt();
        this.presentationLatency = in.readInt();
    }

    /**
     * Parcelable requires this creator; Android uses it to rebuild single objects and to allocate
     * typed arrays when unparcelling.
     */
    public static final Parcelable.Creator<AudioFormat> CREATOR = new Parcelable.Creator<AudioFormat>() {
        @Override
        public AudioFormat createFromParcel(Parcel source) {
            return new AudioFormat(source);
        }

        @Override
        public AudioFormat[] newArray(int size) {
            return new AudioFormat[size];
        }
    };
}
