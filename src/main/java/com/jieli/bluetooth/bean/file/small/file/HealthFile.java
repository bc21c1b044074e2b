/*
 * Holds a health history file: an 11-byte header (file type, date, crc, version, sample interval,
 * reserve bytes) followed by a list of RecordData. parseData decodes a raw byte array into these
 * fields and rebuilds the record list with RecordData.parseRecordDataList. toData writes the same
 * layout back out, and the Parcelable members carry the decoded fields between Android components.
 * The header's type, date, version and interval are handed down to the record parser along with
 * the remaining bytes.
 */
package com.jieli.bluetooth.bean.file.small.file;

import android.os.Parcel;
import android.os.Parcelable;

import com.jieli.bluetooth.bean.file.small.RecordData;
import com.jieli.bluetooth.interfaces.IDataOp;
import com.jieli.bluetooth.utils.CHexConver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

/**
 * 健康历史文件参数实体类
 */
public class HealthFile implements IDataOp, Parcelable {

    private int fileType;

    private long date;

    private short crc;

    private int version;

    private int interval;

    private byte[] reserve;

    /**
     * Final and shared with parseData, which clears and refills it in place, so a list reference
     * obtained from getRecordList reflects each later parse.
     */
    private final List<RecordData> recordList;

    public HealthFile(){
        recordList = new ArrayList<>();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; crc travels as an int and is
     * narrowed back to short here, so any change on one side must be mirrored on the other.
     */
    public HealthFile(Parcel in) {
        fileType = in.readInt();
        date = in.readLong();
        crc = (short) in.readInt();
        version = in.readInt();
        interval = in.readInt();
        reserve = in.createByteArray();
        recordList = Objects.requireNonNull(in.createTypedArrayList(RecordData.CREATOR));
    }

    public static final Creator<HealthFile> CREATOR = new Creator<HealthFile>() {
        @Override
        public HealthFile createFromParcel(Parcel in) {
            return new HealthFile(in);
        }

        @Override
        public HealthFile[] newArray(int size) {
            return new HealthFile[size];
        }
    };

    /**
     * 获取文件类型
     * @return 文件类型
     */
    public int getFileType(){
        return fileType;
    }

    /**
     * 获取文件日期
     * @return 日期
     */
    public long getDate(){
        return date;
    }


    /**
     * 获取校验码
     * @return 校验码
     */
    public short getCrc() {
        return crc;
    }

    /**
     * 获取版本号
     * @return 版本号
     */
    public int getVersion() {
        return version;
    }

    /**
     * 获取记录间隔时长
     * @return 间隔时间
     */
    public int getInterval() {
        return interval;
    }

    /**
     * 获取预留位
     * @return 预留位
     */
    public byte[] getReserve() {
        return reserve;
    }

    /**
     * 获取数据记录列表
     * @return 数据记录列表
     */
    public List<RecordData> getRecordList() {
        return recordList;
    }

    @Override
    public int parseData(byte[] data) {
        int offset = 0;
        // The fixed header is 11 bytes (type 1, year 2, month 1, day 1, crc 2, version 1, interval
        // 1, reserve 2); null or shorter input leaves every field untouched and returns 0.
        if (null == data || data.length < 11) return offset;

        fileType = CHexConver.byteToInt(data[offset++]);

        int year = CHexConver.bytesToInt(data, offset, 2);
        offset += 2;

        // Month is 1-based in the data but 0-based in Calendar, e.g. byte 3 becomes 2 (March); a 0
        // byte is clamped to January.
        int month = CHexConver.byteToInt(data[offset++]) - 1;
        if (month < 0) month = 0;

        int day = CHexConver.byteToInt(data[offset++]);

        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        date = calendar.getTimeInMillis();

        crc = CHexConver.bytesToShort(data, offset);
        offset += 2;

        version = CHexConver.byteToInt(data[offset++]);

        interval = CHexConver.byteToInt(data[offset++]);

        reserve = new byte[2];
        System.arraycopy(data, offset, reserve, 0, reserve.length);
        offset += reserve.length;

        // Bytes after the header are copied out and parsed with this file's type, date, version
        // and interval; the returned offset is 11 plus the count parseRecordDataList reports, or
        // just 11 when nothing follows the header.
        recordList.clear();
        if (offset < data.length) {
            byte[] rawData = new byte[data.length - offset];
            System.arraycopy(data, offset, rawData, 0, rawData.length);
            offset += RecordData.parseRecordDataList(fileType, date, version, interval, rawData, 0, recordList);
        }

        return offset;
    }

    @Override
    public byte[] toData() {
        // Writes the header in parse order; ByteArrayOutputStream.write(int) keeps only the low 8
        // bits, so fileType, month, day, version and interval each take one byte, and month gets
        // its 1 added back.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            bos.write(fileType);

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(date);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DATE);
            bos.write(CHexConver.int2byte2(year));
            bos.write(month);
            bos.write(day);

            bos.write(CHexConver.int2byte2(crc));
            bos.write(version);
            bos.write(interval);

            bos.write(reserve);

            bos.write(RecordData.convertDataByRecordList(recordList));

        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        return bos.toByteArray();
    }

    @Override
    public String toString() {
        return "HealthFile{" +
                "fileType=" + fileType +
                ", date=" + date +
                ", crc=" + crc +
                ", version=" + version +
                ", interval=" + interval +
                ", reserve=" + CHexConver.byte2HexStr(reserve) +
                ", recordList=" + recordList +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(fileType);
        dest.writeLong(date);
        dest.writeInt(crc);
        dest.writeInt(version);
        dest.writeInt(interval);
        dest.writeByteArray(reserve);
        dest.writeTypedList(recordList);
    }
}
