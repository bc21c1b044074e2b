// Stand-in for the JieLi SDK's AuracastRecordHelper (the Auracast broadcasts each device listened to), written from its callers.
package com.jieli.bluetooth.impl.rcsp.auracast;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jieli.bluetooth.bean.auracast.AuracastBroadcast;
import com.jieli.bluetooth.bean.auracast.AuracastRecord;
import com.jieli.bluetooth.interfaces.rcsp.auracast.receiver.IAuracastRecorder;
import com.jieli.bluetooth.interfaces.rcsp.auracast.receiver.OnAuracastRecordListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Kept in shared preferences as JSON. Listeners get option 0 for an added record, 1 for a removed
 * one and 2 when all are cleared.
 */
public class AuracastRecordHelper implements IAuracastRecorder {
    public static final Gson gson = new Gson();
    private static final String PREFS = "auracast_records";
    private static final String KEY = "records";
    private static volatile AuracastRecordHelper instance;

    private final SharedPreferences preferences;
    private final List<AuracastRecord> records = new CopyOnWriteArrayList<>();
    private final List<OnAuracastRecordListener> listeners = new CopyOnWriteArrayList<>();

    private AuracastRecordHelper(Context context) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        List<AuracastRecord> saved = gson.fromJson(preferences.getString(KEY, "[]"), new TypeToken<List<AuracastRecord>>() {
        }.getType());
        if (saved != null) records.addAll(saved);
    }

    public static synchronized void init(Context context) {
        if (instance == null) instance = new AuracastRecordHelper(context.getApplicationContext());
    }

    public static boolean isInit() {
        return instance != null;
    }

    public static AuracastRecordHelper getInstance() {
        return instance;
    }

    private void save() {
        preferences.edit().putString(KEY, gson.toJson(new ArrayList<>(records))).apply();
    }

    private void notifyChange(int option, AuracastRecord record) {
        for (OnAuracastRecordListener listener : listeners) listener.onRecordChange(option, record);
    }

    @Override
    public void addAuracstRecord(AuracastRecord record) {
        if (record == null) return;
        records.remove(record);
        records.add(record);
        save();
        notifyChange(0, record);
    }

    @Override
    public void removeAuracastRecord(AuracastRecord record) {
        if (record != null && records.remove(record)) {
            save();
            notifyChange(1, record);
        }
    }

    @Override
    public boolean removeAuracastRecords(String address) {
        List<AuracastRecord> found = getAuracastRecords(address);
        for (AuracastRecord record : found) removeAuracastRecord(record);
        return !found.isEmpty();
    }

    @Override
    public void clearRecords() {
        records.clear();
        save();
        notifyChange(2, null);
    }

    @Override
    public List<AuracastRecord> getAuracastRecords(String address) {
        List<AuracastRecord> list = new ArrayList<>();
        for (AuracastRecord record : records) {
            if (record.getMac() != null && record.getMac().equalsIgnoreCase(address)) list.add(record);
        }
        return list;
    }

    @Override
    public AuracastRecord findAuracastRecord(String address, AuracastBroadcast broadcast) {
        for (AuracastRecord record : getAuracastRecords(address)) {
            AuracastBroadcast saved = record.getBroadcast();
            if (saved != null && saved.equals(broadcast)) return record;
        }
        return null;
    }

    @Override
    public void addOnAuracastRecordListener(OnAuracastRecordListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    @Override
    public void removeOnAuracastRecordListener(OnAuracastRecordListener listener) {
        listeners.remove(listener);
    }
}
