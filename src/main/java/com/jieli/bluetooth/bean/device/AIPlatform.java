/*
 * Holds an AI platform code and a license string, and converts them to and from a compact byte
 * form and an Android Parcel. The byte form is one platform byte followed by the license text,
 * with no length field. Because of that, parseData treats every byte after the first as license
 * text, and toData writes the same layout. The two methods must change together.
 */
package com.jieli.bluetooth.bean.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.jieli.bluetooth.interfaces.IDataOp;
import com.jieli.bluetooth.utils.CHexConver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class AIPlatform implements IDataOp, Parcelable {
    private int platform;
    private String license;

    public String getLicense() {
        return license;
    }

    public int getPlatform() {
        return platform;
    }

    @Override
    public int parseData(byte[] data) {
        // Returns 0 for null or empty input. Otherwise the whole array counts as consumed, since
        // the license runs to the end. With a single byte, license keeps whatever value it had
        // before.
        if (null == data || data.length < 1) return 0;
        ByteBuffer bb = ByteBuffer.wrap(data);
        platform = CHexConver.byteToInt(bb.get());
        if (bb.hasRemaining()) {
            byte[] bytes = new byte[bb.remaining()];
            bb.get(bytes);
            try {
                // Decoded with the platform default charset, matching getBytes in toData.
                license = new String(bytes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data.length;
    }

    public AIPlatform setLicense(String license) {
        this.license = license;
        return this;
    }

    public AIPlatform setPlatform(int platform) {
        this.platform = platform;
        return this;
    }

    @Override
    public byte[] toData() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // write(int) keeps only the low 8 bits, so a platform of 258 is sent as 2. A platform
            // of 2 with license "ab" yields 3 bytes.
            bos.write(platform);
            if (null != license) {
                bos.write(license.getBytes());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bos.toByteArray();
    }

    @Override
    public String toString() {
        return "AIPlatform{" +
                "platform=" + platform +
                ", license='" + license + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor.
        dest.writeInt(this.platform);
        dest.writeString(this.license);
    }

    public AIPlatform() {
    }

    public AIPlatform(Parcel in) {
        this.platform = in.readInt();
        this.license = in.readString();
    }

    public static final Parcelable.Creator<AIPlatform> CREATOR = new Parcelable.Creator<AIPlatform>() {
        @Override
        public AIPlatform createFromParcel(Parcel source) {
            return new AIPlatform(source);
        }

        @Override
        public AIPlatform[] newArray(int size) {
            return new AIPlatform[size];
        }
    };
}
