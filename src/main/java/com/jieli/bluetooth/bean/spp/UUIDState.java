/*
 * Holds one UUID's connection state and its receive thread for SppDevice; both setters return this
 * so calls can be chained.
 */
package com.jieli.bluetooth.bean.spp;

import com.jieli.bluetooth.tool.spp.ReceiveSppDataThread;

import java.util.UUID;

public class UUIDState {
    private final UUID uuid;
    /**
     * Starts at 0, the value SppDevice treats as disconnected and removes entries on.
     */
    private int state = 0;
    private ReceiveSppDataThread recvThread;

    public UUIDState(UUID uuid) {
        this.uuid = uuid;
    }

    public ReceiveSppDataThread getRecvThread() {
        return recvThread;
    }

    public int getState() {
        return state;
    }

    public UUID getUuid() {
        return uuid;
    }

    public UUIDState setRecvThread(ReceiveSppDataThread recvThread) {
        this.recvThread = recvThread;
        return this;
    }

    public UUIDState setState(int state) {
        this.state = state;
        return this;
    }

    @Override
    public String toString() {
        return "UUIDState{" +
                "uuid=" + uuid +
                ", state=" + state +
                ", recvThread=" + recvThread +
                '}';
    }
}
