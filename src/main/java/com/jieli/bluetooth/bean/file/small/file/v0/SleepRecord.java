/*
 * Decodes a sleep RecordData (file type 5, version 0) into Records at construction and reads
 * sleep-quality grades back out of them. The record's hour and minute both set to 255 mark
 * analysis data, where each entry is seven bytes; otherwise entries are two bytes. Entries advance
 * by the record's interval in minutes. The evaluate methods return 2-bit grades packed into the
 * fifth value of an analysis entry.
 */
package com.jieli.bluetooth.bean.file.small.file.v0;

import android.os.Parcel;
import android.os.Parcelable;

import com.jieli.bluetooth.bean.file.small.RecordData;
import com.jieli.bluetooth.utils.CHexConver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 睡眠数据记录实体类
 */
public class SleepRecord implements Parcelable {
    /**
     * 未评估
     */
    public static final int EVALUATE_NOT_UPDATED = 0x00;
    /**
     * 低
     */
    public static final int EVALUATE_LOW = 0x01;
    /**
     * 标准
     */
    public static final int EVALUATE_NORMAL = 0x02;
    /**
     * 高
     */
    public static final int EVALUATE_HIGH = 0x03;

    /**
     * 错误信息
     */
    public static final int EVALUATE_UNKNOWN = -1;

    public static final int TYPE_CLEAR = 255;

    public static final int TYPE_LIGHT_SLEEP = 1;

    public static final int TYPE_DEEP_SLEEP = 2;

    public static final int TYPE_REM = 3;

    public static final int TYPE_SNOOZE = 4;

    private final RecordData recordData;

    private final List<Record> recordList;

    public SleepRecord(RecordData recordData) {
        this.recordData = recordData;
        this.recordList = new ArrayList<>();
        parseSleep(recordData);
    }

    public SleepRecord(Parcel in) {
        recordData = in.readParcelable(RecordData.class.getClassLoader());
        recordList = in.createTypedArrayList(Record.CREATOR);
    }

    public static final Creator<SleepRecord> CREATOR = new Creator<SleepRecord>() {
        @Override
        public SleepRecord createFromParcel(Parcel in) {
            return new SleepRecord(in);
        }

        @Override
        public SleepRecord[] newArray(int size) {
            return new SleepRecord[size];
        }
    };

    public RecordData getRecordData() {
        return recordData;
    }

    public List<Record> getRecordList() {
        return recordList;
    }

    /**
     * True when the wrapped record's hour and minute are both 255; parseSleep and sleepEvaluate
     * use this same test to choose the seven-byte analysis layout.
     */
    public boolean isAnalyzeData() {
        return recordData.getHour() == 255 && recordData.getMinute() == 255;
    }

    private void parseSleep(RecordData recordData) {
        if (recordData.getFileType() != 5 || recordData.getVersion() != 0) {
            return;
        }
        byte[] sleepData = recordData.getData();
        boolean isAnalyzeData = recordData.getHour() == 255 && recordData.getMinute() == 255;
        long time = recordData.getStartTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int length;
        recordList.clear();
        // i is the byte offset and index the entry count; i advances inside the body by the entry
        // length, and a trailing partial entry (e.g. 5 bytes left when 7 are needed) ends parsing
        // without adding it.
        for (int i = 0, index = 0; i < sleepData.length; index++) {
            if (isAnalyzeData) {
                length = 7;
            } else {
                length = 2;
            }
            if (i + length > sleepData.length) {
                return;
            }
            if (index > 0) {  //index = 0, 不需要添加间隔
                calendar.add(Calendar.MINUTE, recordData.getInterval());
            }
            if (isAnalyzeData) { // 分析
                recordList.add(new Record(calendar.getTimeInMillis(),
                        CHexConver.byteToInt(sleepData[i++]), CHexConver.byteToInt(sleepData[i++]),
                        CHexConver.byteToInt(sleepData[i++]), CHexConver.byteToInt(sleepData[i++]),
                        CHexConver.byteToInt(sleepData[i++]), CHexConver.byteToInt(sleepData[i++]),
                        CHexConver.byteToInt(sleepData[i++])));
            } else {
                recordList.add(new Record(calendar.getTimeInMillis(), CHexConver.byteToInt(sleepData[i++]), CHexConver.byteToInt(sleepData[i++])));
            }
        }
    }

    /**
     * Grades bits 0–1 of value[4]; deep sleep, light sleep and REM below use bits 2–3, 4–5 and
     * 6–7.
     */
    public int sleepDurationEvaluate(Record record) {
        return sleepEvaluate(record, 0);
    }

    public int deepSleepEvaluate(Record record) {
        return sleepEvaluate(record, 1);
    }

    public int lightSleepEvaluate(Record record) {
        return sleepEvaluate(record, 2);
    }

    public int remEvaluate(Record record) {
        return sleepEvaluate(record, 3);
    }

    /**
     * Shifts value[4] right by 2 × type and masks to two bits, giving 0–3 in line with the
     * EVALUATE_ constants; for value[4] = 0x9E, duration gives 2 (normal), deep 3 (high), light 1
     * (low), REM 2 (normal). A null record, a non-analysis file or fewer than seven values yields
     * EVALUATE_UNKNOWN.
     */
    private int sleepEvaluate(Record record, int type) {
        if (null == record || !isAnalyzeData() || record.getValue().length < 7) return EVALUATE_UNKNOWN;
        return (record.getValue()[4] >> (type * 2)) & 0x03;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(recordData, flags);
        dest.writeTypedList(recordList);
    }
}
