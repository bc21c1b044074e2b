/*
 * Decodes a step RecordData (file type 9, version 0) into Records of three 2-byte values each,
 * timestamped from the record's start time in steps of its interval in minutes. Other types or
 * versions leave the list empty, and the RecordData and parsed list are parcelled together.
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
 * 运动数据记录实体类
 */
public class StepRecord implements Parcelable {

    private final RecordData recordData;

    private final List<Record> recordList;

    public StepRecord(RecordData recordData) {
        this.recordData = recordData;
        recordList = new ArrayList<>();
        parseStep(recordData);
    }

    public StepRecord(Parcel in) {
        recordData = Objects.requireNonNull(in.readParcelable(RecordData.class.getClassLoader()));
        recordList = Objects.requireNonNull(in.createTypedArrayList(Record.CREATOR));
    }

    public static final Creator<StepRecord> CREATOR = new Creator<StepRecord>() {
        @Override
        public StepRecord createFromParcel(Parcel in) {
            return new StepRecord(in);
        }

        @Override
        public StepRecord[] newArray(int size) {
            return new StepRecord[size];
        }
    };

    public RecordData getRecordData() {
        return recordData;
    }

    public List<Record> getRecordList() {
        return recordList;
    }

    private void parseStep(RecordData recordData) {
        if (recordData.getFileType() != 9 || recordData.getVersion() != 0) {
            return;
        }
        byte[] stepData = recordData.getData();
        long time = recordData.getStartTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        recordList.clear();
        // Each entry needs six bytes; fewer than six leftover bytes stop the loop without adding
        // an entry.
        for (int i = 0, index = 0; i < stepData.length; index++) {
            if (i + 6 > stepData.length) {
                return;
            }
            if (index > 0) {  //index = 0, 不需要添加间隔
                calendar.add(Calendar.MINUTE, recordData.getInterval());
            }
            // Java evaluates arguments left to right, so the three reads use offsets i, i+2 and
            // i+4, and the i += 2 afterwards moves i to the next entry; from i = 0 the reads take
            // bytes 0–1, 2–3 and 4–5 and the next pass starts at 6. Reordering these arguments
            // would shift the fields.
            recordList.add(new Record(calendar.getTimeInMillis(),
                    CHexConver.bytesToInt(stepData, i, 2), CHexConver.bytesToInt(stepData, i += 2, 2),
                    CHexConver.bytesToInt(stepData, i += 2, 2)));
            i += 2;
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
