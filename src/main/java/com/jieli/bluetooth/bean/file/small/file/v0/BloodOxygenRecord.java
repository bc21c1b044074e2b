/*
 * Expands a blood-oxygen RecordData (file type 4, version 0) into timestamped samples at
 * construction; any other type or version leaves the list empty. Each data byte becomes one
 * Record, the first at the record's start time and each later one interval minutes after the
 * previous.
 */
package com.jieli.bluetooth.bean.file.small.file.v0;

import com.jieli.bluetooth.bean.file.small.RecordData;
import com.jieli.bluetooth.utils.CHexConver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 血氧数据记录实体类
 */
public class BloodOxygenRecord {

    private final RecordData recordData;

    private final List<Record> recordList;

    public BloodOxygenRecord(RecordData recordData) {
        this.recordData = recordData;
        recordList = new ArrayList<>();
        parseBloodOxygen(recordData);
    }

    public RecordData getRecordData() {
        return recordData;
    }

    public List<Record> getRecordList() {
        return recordList;
    }

    private void parseBloodOxygen(RecordData recordData) {
        if (recordData.getFileType() != 4 || recordData.getVersion() != 0) {
            return;
        }
        byte[] bloodOxygenData = recordData.getData();
        long time = recordData.getStartTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        recordList.clear();
        // E.g. start 08:00, interval 5 and three bytes give samples at 08:00, 08:05 and 08:10.
        for (int i = 0; i < bloodOxygenData.length; i++) {
            if (i > 0) {  //index = 0, 不需要添加间隔
                calendar.add(Calendar.MINUTE, recordData.getInterval());
            }
            recordList.add(new Record(calendar.getTimeInMillis(), CHexConver.byteToInt(bloodOxygenData[i])));
        }
    }
}
