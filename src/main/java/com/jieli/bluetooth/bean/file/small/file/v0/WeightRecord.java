/*
 * Decodes a weight RecordData (file type 255, version 0) into two-value Records, integer part and
 * hundredths, spaced by the record's interval in minutes, and turns such a Record back into a
 * float weight. Other types or versions leave the list empty.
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
 * 体重数据记录实体类
 */
public class WeightRecord implements Parcelable {

    /**
     * The RecordData this list came from; parcelled ahead of the Record list and read back in that
     * same order.
     */
    private final RecordData recordData;

    private final List<Record> recordList;

    public WeightRecord(RecordData recordData) {
        this.recordData = recordData;
        recordList = new ArrayList<>();
        parseWeight(recordData);
    }

    public WeightRecord(Parcel in) {
        recordData = Objects.requireNonNull(in.readParcelable(RecordData.class.getClassLoader()));
        recordList = Objects.requireNonNull(in.createTypedArrayList(Record.CREATOR));
    }

    public static final Creator<WeightRecord> CREATOR = new Creator<WeightRecord>() {
        @Override
        public WeightRecord createFromParcel(Parcel in) {
            return new WeightRecord(in);
        }

        @Override
        public WeightRecord[] newArray(int size) {
            return new WeightRecord[size];
        }
    };

    public RecordData getRecordData() {
        return recordData;
    }

    public List<Record> getRecordList() {
        return recordList;
    }

    private void parseWeight(RecordData recordData) {
        if (recordData.getFileType() != 255 || recordData.getVersion() != 0) {
            return;
        }
        byte[] weightData = recordData.getData();
        long time = recordData.getStartTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        recordList.clear();
        // Each entry is two bytes, so an odd trailing byte is dropped; the second byte is reduced
        // modulo 100, so a converted value of 142 is stored as 42.
        for (int i = 0, index = 0; i < weightData.length; index++) {
            if (i + 2 > weightData.length) {
                return;
            }
            if (index > 0) {  //index = 0, 不需要添加间隔
                calendar.add(Calendar.MINUTE, recordData.getInterval());
            }
            recordList.add(new Record(calendar.getTimeInMillis(),
                    CHexConver.byteToInt(weightData[i++]), CHexConver.byteToInt(weightData[i++]) % 100));
        }
    }

    /**
     * Combines value[0] and value[1] / 100, so [65, 42] gives 65.42; a single value is returned
     * as-is, and a null record or empty array gives 0.0.
     */
    public float getWeightRecord(Record weightRecord){
        if(null == weightRecord || weightRecord.getValue().length == 0) return 0.0f;
        if(weightRecord.getValue().length < 2) return weightRecord.getValue()[0];
        return weightRecord.getValue()[0] + (((float)weightRecord.getValue()[1]) / 100.0f);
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
