// Stand-in for the JieLi SDK's RecordData (one block of records in a health file), written from its callers.
package com.jieli.bluetooth.bean.file.small;

import android.os.Parcel;
import android.os.Parcelable;

import com.jieli.bluetooth.utils.CHexConver;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * A block is [hour][minute][length 2][data]; hour and minute 255 mark the analysis block of a
 * sleep file. The block starts at its hour and minute of the file's day.
 */
public class RecordData implements Parcelable {
    private final int fileType;
    private final int version;
    private final int interval;
    private final int hour;
    private final int minute;
    private final long startTime;
    private final byte[] data;

    public RecordData(int fileType, int version, int interval, int hour, int minute, long startTime, byte[] data) {
        this.fileType = fileType;
        this.version = version;
        this.interval = interval;
        this.hour = hour;
        this.minute = minute;
        this.startTime = startTime;
        this.data = data == null ? new byte[0] : data;
    }

    protected RecordData(Parcel in) {
        this(in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readLong(), in.createByteArray());
    }

    /**
     * Reads blocks from data[offset] on until one does not fit; returns the bytes read.
     *
     * @param date the file's day, in milliseconds
     */
    public static int parseRecordDataList(int fileType, long date, int version, int interval, byte[] data, int offset, List<RecordData> list) {
        int pos = offset;
        while (data != null && pos + 4 <= data.length) {
            int hour = data[pos] & 0xFF;
            int minute = data[pos + 1] & 0xFF;
            int length = CHexConver.bytesToInt(data, pos + 2, 2);
            if (pos + 4 + length > data.length) break;
            byte[] block = new byte[length];
            System.arraycopy(data, pos + 4, block, 0, length);
            long dayStart = date - date % (24 * 60 * 60 * 1000L);
            long start = hour == 255 ? date : dayStart + (hour * 60L + minute) * 60 * 1000L;
            list.add(new RecordData(fileType, version, interval, hour, minute, start, block));
            pos += 4 + length;
        }
        return pos - offset;
    }

    public static byte[] convertDataByRecordList(List<RecordData> list) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (list == null) return out.toByteArray();
        for (RecordData record : list) {
            out.write(record.hour);
            out.write(record.minute);
            out.write(CHexConver.int2byte2(record.data.length), 0, 2);
            out.write(record.data, 0, record.data.length);
        }
        return out.toByteArray();
    }

    public int getFileType() {
        return fileType;
    }

    public int getVersion() {
        return version;
    }

    /** Minutes between two samples. */
    public int getInterval() {
        return interval;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public long getStartTime() {
        return startTime;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(fileType);
        dest.writeInt(version);
        dest.writeInt(interval);
        dest.writeInt(hour);
        dest.writeInt(minute);
        dest.writeLong(startTime);
        dest.writeByteArray(data);
    }

    public static final Creator<RecordData> CREATOR = new Creator<RecordData>() {
        @Override
        public RecordData createFromParcel(Parcel in) {
            return new RecordData(in);
        }

        @Override
        public RecordData[] newArray(int size) {
            return new RecordData[size];
        }
    };
}
