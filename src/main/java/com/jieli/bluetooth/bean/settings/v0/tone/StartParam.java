/*
 * Holds the start parameter of a tone replacement: device handle, file size, CRC and file name.
 * toPayload writes these fields in the sequence parseData reads them: a 4-byte handle, a 4-byte
 * size, a 2-byte CRC, one unsigned name-length byte, then the name bytes. parseData sets the
 * fields during Param's constructor, so they carry no initializers.
 */
package com.jieli.bluetooth.bean.settings.v0.tone;

import android.os.Parcel;
import android.os.Parcelable;

import com.jieli.bluetooth.utils.CHexConver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class StartParam extends Param {

    private int devHandle;//设备句柄
    private int fileSize;//文件总长度
    private short crc;//文件校验
    private String filename;//文件名

    public StartParam(int devHandle, int fileSize, short crc, String filename) {
        // toPayload runs before super, and Param's constructor then parses the result back. The
        // assignments below then store the original arguments, including the untrimmed name.
        super(OP_START, toPayload(devHandle, fileSize, crc, filename));
        this.devHandle = devHandle;
        this.fileSize = fileSize;
        this.crc = crc;
        this.filename = filename;
    }

    public StartParam(byte[] data) {
        // Every field comes from parseData via Param's constructor; input under 11 bytes leaves
        // them at their defaults.
        super(OP_START, data);
    }

    public StartParam(Parcel in) {
        super(in);
        devHandle = in.readInt();
        fileSize = in.readInt();
        crc = (short) in.readInt();
        filename = in.readString();
    }

    public short getCrc() {
        return crc;
    }

    public int getDevHandle() {
        return devHandle;
    }

    public int getFileSize() {
        return fileSize;
    }

    public String getFilename() {
        return filename;
    }

    @Override
    public int parseData(byte[] data) {
        // 11 bytes is the fixed header: 4 + 4 + 2 + 1 length byte.
        if (data == null || data.length < 11) return 0;
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.BIG_ENDIAN);
        devHandle = buffer.getInt();
        fileSize = buffer.getInt();
        crc = buffer.getShort();
        int length = CHexConver.byteToInt(buffer.get());
        // Clamping keeps a declared length that runs past the end from throwing; a declared 10
        // with 3 bytes left reads 3.
        length = Math.min(length, buffer.remaining());
        // The position is 11 here, so the return value is 11 plus the name bytes read, for example
        // 16 for a 5-byte name.
        int offset = buffer.position();
        if (length > 0) {
            byte[] bytes = new byte[length];
            buffer.get(bytes);
            try {
                // Decodes with the platform default charset, which toPayload also uses to encode,
                // and trims surrounding whitespace.
                filename = new String(bytes).trim();
                offset += length;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return offset;
    }

    @Override
    public String toString() {
        return "StartParam{" +
                "devHandle=" + devHandle +
                ", fileSize=" + fileSize +
                ", crc=" + crc +
                ", filename='" + filename + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(devHandle);
        dest.writeInt(fileSize);
        // crc is widened to int here and cast back to short in the Parcel constructor.
        dest.writeInt(crc);
        dest.writeString(filename);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    private static byte[] toPayload(int devHandle, int fileSize, short crc, String filename) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            baos.write(CHexConver.intToBigBytes(devHandle));
            baos.write(CHexConver.intToBigBytes(fileSize));
            baos.write(CHexConver.shortToBigBytes(crc));
            int length = filename == null ? 0 : filename.getBytes().length;
            // ByteArrayOutputStream.write(int) keeps only the low 8 bits, which matches the single
            // length byte that parseData reads.
            baos.write(length);
            if (length > 0) {
                baos.write(filename.getBytes());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return baos.toByteArray();
    }

    public static final Parcelable.Creator<StartParam> CREATOR = new Parcelable.Creator<StartParam>() {
        @Override
        public StartParam createFromParcel(Parcel in) {
            return new StartParam(in);
        }

        @Override
        public StartParam[] newArray(int size) {
            return new StartParam[size];
        }
    };
}
