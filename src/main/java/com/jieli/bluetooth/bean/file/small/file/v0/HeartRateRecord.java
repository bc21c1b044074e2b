/*
 * Wraps a heart-rate RecordData (file type 3, version 0) and, at construction, turns each data
 * byte into a Record whose time steps forward by the record's interval in minutes. The wrapped
 * RecordData and the parsed list are both parcelled, so a copy rebuilt from a Parcel receives its
 * list directly rather than by parsing again.
 */
package com.jieli.bluetooth.bean.file.small.file.v0;

import android.os.Parcel;
import android.os.Parcelable;

import com.jieli.bluetooth.bean.file.small.RecordData;
import com.jieli.bluetooth.utils.CHexConver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

/**
 * 心率数据记录实体类
 */
public class HeartRateRecord implements Parcelable {

    private final RecordData recordData;

    private final List<Record> recordList;

    public HeartRateRecord(RecordData recordData) {
        this.recordData = recordData;
        recordList = new ArrayList<>();
        parseHeartRate(recordData);
    }

    /**
     * Must read in the order writeToParcel writes: the RecordData first, then the typed Record
     * list; a null for either throws NullPointerException.
     */
    public HeartRateRecord(Parcel in) {
        recordData = Objects.requireNonNull(in.readParcelable(RecordData.class.getClassLoader()));
        recordList = Objects.requireNonNull(in.createTypedArrayList(Record.CREATOR));
    }

    public static final Creator<HeartRateRecord> CREATOR = new Creator<HeartRateRecord>() {
        @Override
        public HeartRateRecord createFromParcel(Parcel in) {
            return new HeartRateRecord(in);
        }

        @Override
        public HeartRateRecord[] newArray(int size) {
            return new HeartRateRecord[size];
        }
    };

    public RecordData getRecordData() {
        return recordData;
    }

    public List<Record> getRecordList() {
        return recordList;
    }

    private void parseHeartRate(RecordData recordData) {
        // A mismatched type or version returns with the list still empty rather than failing.
        if (recordData.getFileType() != 3 || recordData.getVersion() != 0) {
            return;
        }
        byte[] heartRateData = recordData.getData();
        long time = recordData.getStartTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        recordList.clear();
        // Timestamps accumulate on one Calendar, so sample i sits i × interval minutes after the
        // start time.
        for (int i = 0; i < heartRateData.length; i++) {
            if (i > 0) {  //index = 0, 不需要添加间隔
                calendar.add(Calendar.MINUTE, recordData.getInterval());
            }
            recordList.add(new Record(calendar.getTimeInMillis(), CHexConver.byteToInt(heartRateData[i])));
        }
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
