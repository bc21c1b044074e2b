/*
 * Keeps one saved Auracast broadcast for a device MAC as a Gson JSON string plus an update time.
 * The shared Gson in AuracastRecordHelper serialises the broadcast in buildRecord. getBroadcast,
 * equals and hashCode each parse that JSON again on every call.
 */
package com.jieli.bluetooth.bean.auracast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonSyntaxException;
import com.jieli.bluetooth.impl.rcsp.auracast.AuracastRecordHelper;

import java.util.Objects;

public class AuracastRecord implements Parcelable {

    private final String mac;
    private String broadcastJson;
    private long updateTime;

    public AuracastRecord(String mac) {
        this.mac = mac;
        this.broadcastJson = "";
    }

    /**
     * Returns null instead of throwing when serialisation fails, so callers must check the result.
     */
    public static AuracastRecord buildRecord(String mac, AuracastBroadcast broadcast, long updateTime) {
        AuracastRecord bleRecord = null;
        try {
            String broadcastJson = AuracastRecordHelper.gson.toJson(broadcast);
            bleRecord = new AuracastRecord(mac)
                    .setBroadcastJson(broadcastJson)
                    .setUpdateTime(updateTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bleRecord;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AuracastRecord that = (AuracastRecord) o;
        // Besides the same MAC, both JSON strings must parse to broadcasts with equal addresses.
        // If either fails to parse, the records are unequal even when their JSON text matches.
        if (!Objects.equals(mac, that.mac)) return false;
        AuracastBroadcast mine = getBroadcast();
        if (mine == null) return false;
        AuracastBroadcast other = that.getBroadcast();
        if (other == null) return false;
        return mine.equals(other);
    }

    /**
     * Each call returns a freshly parsed object with its sync state forced back to -1, so a stored
     * record never reports a sync state. Only JsonSyntaxException yields null; other exceptions
     * propagate.
     */
    public AuracastBroadcast getBroadcast() {
        try {
            AuracastBroadcast broadcast = AuracastRecordHelper.gson.fromJson(broadcastJson, AuracastBroadcast.class);
            if (broadcast != null && broadcast.getSyncState() != -1) broadcast.setSyncState(-1);
            return broadcast;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getBroadcastJson() {
        return broadcastJson;
    }

    public String getMac() {
        return mac;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    @Override
    public int hashCode() {
        // Combines the MAC hash with the parsed broadcast's hash, which comes from its address
        // alone, in step with equals.
        int result = mac.hashCode();
        AuracastBroadcast broadcast = getBroadcast();
        result = 31 * result + (broadcast == null ? 0 : broadcast.hashCode());
        return result;
    }

    public AuracastRecord setBroadcastJson(String broadcastJson) {
        this.broadcastJson = broadcastJson;
        return this;
    }

    public AuracastRecord setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
        return this;
    }

    @Override
    public String toString() {
        return AuracastRecordHelper.gson.toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mac);
        dest.writeString(this.broadcastJson);
        dest.writeLong(this.updateTime);
    }

    public AuracastRecord(Parcel in) {
        // Throws NullPointerException if either string was parcelled as null.
        this.mac = Objects.requireNonNull(in.readString());
        this.broadcastJson = Objects.requireNonNull(in.readString());
        this.updateTime = in.readLong();
    }

    public static final Parcelable.Creator<AuracastRecord> CREATOR = new Parcelable.Creator<AuracastRecord>() {
        @Override
        public AuracastRecord createFromParcel(Parcel source) {
            return new AuracastRecord(source);
        }

        @Override
        public AuracastRecord[] newArray(int size) {
            return new AuracastRecord[size];
        }
    };
}
