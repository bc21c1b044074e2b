/*
 * Holds one tone entry (index, offset, length, name, nickname) and converts it to and from a
 * length-prefixed byte record. The record is nested inside a ToneBlockInfo stream. parseData
 * returns how many bytes it consumed, so the caller can step to the next record. The entry can
 * also be passed between Android components as a Parcelable.
 */
package com.jieli.bluetooth.bean.tone;

import android.os.Parcel;
import android.os.Parcelable;

import com.jieli.bluetooth.interfaces.IDataOp;
import com.jieli.bluetooth.utils.CHexConver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ToneInfo implements IDataOp, Parcelable {
    private int index;
    private int offset;
    private int length;
    private String name;
    private String nickname;

    public ToneInfo() {
    }

    public int getIndex() {
        return index;
    }

    public int getLength() {
        return length;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public int getOffset() {
        return offset;
    }

    @Override
    public int parseData(byte[] data) {
        // The 11-byte minimum covers index, offset, length, the name length and one more byte.
        // When the name is empty, that extra byte is read as the nickname length.
        if (data == null || data.length < 11) {
            return 0;
        }
        index = CHexConver.byteToInt(data[0]);
        offset = CHexConver.bytesToInt(data, 1, 4);
        length = CHexConver.bytesToInt(data, 5, 4);
        int nameLen = CHexConver.byteToInt(data[9]);
        // This local shadows the field: the field already holds the value parsed from bytes 1 to
        // 4, while the local tracks the read position and becomes the return value.
        int offset = 10;
        int limit = nameLen + offset;
        // If the name does not fit, the position stays at 10 and the next byte is read as the
        // nickname length.
        if (limit <= data.length) {
            try {
                name = new String(data, offset, nameLen).trim();
                offset = limit;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The nickname is optional. Example: with a name length of 2, the name is bytes 10 to 11,
        // the nickname length is byte 12 and the nickname starts at 13; a nickname length of 3
        // returns 16. The length byte is still counted when the nickname does not fit.
        if (offset < data.length) {
            int nickNameLen = CHexConver.byteToInt(data[offset]);
            offset++;
            limit = offset + nickNameLen;
            if (limit <= data.length) {
                try {
                    nickname = new String(data, offset, nickNameLen).trim();
                    offset = limit;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return offset;
    }

    @Override
    public byte[] toData() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            outputStream.write(index);
            outputStream.write(CHexConver.intToBigBytes(offset));
            outputStream.write(CHexConver.intToBigBytes(length));
            // getBytes here and new String in parseData both use the platform default charset.
            // Each prefix counts bytes, not characters.
            int len = name == null ? 0 : name.getBytes().length;
            outputStream.write(len);
            if (len > 0) outputStream.write(name.getBytes());
            // The nickname length byte is always written, even when it is 0, so parseData finds it
            // right after the name.
            len = nickname == null ? 0 : nickname.getBytes().length;
            outputStream.write(len);
            if (len > 0) outputStream.write(nickname.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return outputStream.toByteArray();
    }

    @Override
    public String toString() {
        return "ToneInfo{" +
                "index=" + index +
                ", offset=" + offset +
                ", length=" + length +
                ", name='" + name + '\'' +
                ", nickname='" + nickname + '\'' +
                '}';
    }

    public ToneInfo(int index, int offset, int length, String name, String nickname) {
        this.index = index;
        this.offset = offset;
        this.length = length;
        this.name = name;
        this.nickname = nickname;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.index);
        dest.writeInt(this.offset);
        dest.writeInt(this.length);
        dest.writeString(this.name);
        dest.writeString(this.nickname);
    }

    public ToneInfo(Parcel in) {
        this.index = in.readInt();
        this.offset = in.readInt();
        this.length = in.readInt();
        this.name = in.readString();
        this.nickname = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel through the ToneInfo(Parcel)
     * constructor.
     */
    public static final Creator<ToneInfo> CREATOR = new Creator<ToneInfo>() {
        @Override
        public ToneInfo createFromParcel(Parcel source) {
            return new ToneInfo(source);
        }

        @Override
        public ToneInfo[] newArray(int size) {
            return new ToneInfo[size];
        }
    };
}
