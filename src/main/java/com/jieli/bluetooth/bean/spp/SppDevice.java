/*
 * Tracks the Bluetooth SPP link state of one remote device, keyed by service UUID. Each UUID maps
 * to a UUIDState that holds a numeric state and the ReceiveSppDataThread bound to it; the thread
 * also supplies the socket. A caller first registers a UUID with setConnection and then attaches
 * its thread with setReceiveSppDataThread. Setting a state of 0, or calling reset, stops that
 * UUID's thread and drops its entry. Three flags (waiting for bonding, waiting for UUIDs, in use)
 * are only stored here and are set and read by callers.
 */
package com.jieli.bluetooth.bean.spp;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.jieli.bluetooth.tool.spp.ReceiveSppDataThread;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class SppDevice {

    private final BluetoothDevice device;
    /**
     * One entry per UUID. Entries are created by setConnection and removed when their state is set
     * to 0 or when reset runs.
     */
    private final Map<UUID, UUIDState> uuidStateMap = new HashMap<>();
    private boolean isWaitingBoundState;//是否正在等待绑定回调
    private boolean isWaitingUUID;//是否等待Uuid
    private boolean isUsing;//是否正在通讯
    /**
     * Nothing in this class adds to this list; callers fill it through the list returned by
     * getConnectingUUIDList, and reset empties it.
     */
    private final List<UUID> connectingUUIDs = new ArrayList<>();

    public SppDevice(BluetoothDevice device) {
        this.device = device;
    }

    private UUIDState getUUIDState(UUID uuid) {
        if (uuid == null) return null;
        return uuidStateMap.get(uuid);
    }

    /**
     * Stops the receive thread before dropping it, then clears the removed object as well, so a
     * caller still holding that UUIDState sees no thread and state 0.
     */
    private void removeUUIDState(UUID uuid) {
        if (uuid != null) {
            UUIDState uuidState = uuidStateMap.remove(uuid);
            if (uuidState != null) {
                ReceiveSppDataThread recvThread = uuidState.getRecvThread();
                if (recvThread != null) {
                    recvThread.stopThread();
                }
                uuidState.setRecvThread(null).setState(0);
            }
        }
    }

    /**
     * The first entry in the list counts as the current connecting UUID; the result is null when
     * the list is empty.
     */
    public UUID getConnectingUUID(){
        return connectingUUIDs.isEmpty() ? null : connectingUUIDs.get(0);
    }

    /**
     * Returns the live list, not a copy, so callers' additions and removals show up here.
     */
    public List<UUID> getConnectingUUIDList(){
        return connectingUUIDs;
    }

    public int getConnection(UUID uuid) {
        UUIDState uuidState = getUUIDState(uuid);
        if (null == uuidState) return 0;
        return uuidState.getState();
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public BluetoothSocket getSocket(UUID uuid) {
        UUIDState uuidState = getUUIDState(uuid);
        if (null == uuidState) return null;
        ReceiveSppDataThread thread = uuidState.getRecvThread();
        if (null == thread) return null;
        return thread.getSocket();
    }

    public Map<UUID, UUIDState> getUuidStateMap() {
        return uuidStateMap;
    }

    /**
     * 检查是否有已连接的UUID，有就是true；没有为false
     *
     * @return boolean
     */
    public boolean isSppConnected() {
        // A UUID counts as connected only when its state is 1 or 4 and its receive thread is
        // attached with a socket that reports connected.
        Collection<UUIDState> stateCollection = uuidStateMap.values();
        for (UUIDState state : stateCollection) {
            if ((state.getState() == 1 || state.getState() == 4)) {
                ReceiveSppDataThread recvThread = state.getRecvThread();
                if (null != recvThread && recvThread.getSocket().isConnected()) return true;
            }
        }
        return false;
    }

    public boolean isSppConnecting() {
        Collection<UUIDState> stateCollection = uuidStateMap.values();
        for (UUIDState state : stateCollection) {
            if (state.getState() == 3) return true;
        }
        return false;
    }

    public boolean isUsing() {
        return isUsing;
    }

    public boolean isWaitingBoundState() {
        return isWaitingBoundState;
    }

    public boolean isWaitingUUID() {
        return isWaitingUUID;
    }

    public void reset() {
        // The keys are copied first because removeUUIDState removes entries from the map;
        // iterating keySet directly while removing would throw ConcurrentModificationException.
        // isUsing is left unchanged.
        Set<UUID> keys = new HashSet<>(uuidStateMap.keySet());
        for (UUID uuid : keys) {
            removeUUIDState(uuid);
        }
        connectingUUIDs.clear();

        isWaitingBoundState = false;
        isWaitingUUID = false;
    }

    /**
     * 设置连接状态
     *
     * @param uuid  UUID
     * @param state 连接状态，0 为断开
     */
    public SppDevice setConnection(UUID uuid, int state) {
        UUIDState connectionState = getUUIDState(uuid);
        if (connectionState == null) {
            connectionState = new UUIDState(uuid);
            uuidStateMap.put(uuid, connectionState);
        }
        // Example: for an unknown UUID, setConnection(u, 0) creates an entry that already holds 0,
        // so nothing changes and the entry stays. For a UUID at state 1, the same call sets it to
        // 0, then stops its thread and removes it.
        if (connectionState.getState() != state) {
            connectionState.setState(state);
            if (state == 0) {
                removeUUIDState(uuid);
            }
        }
        return this;
    }

    public void setReceiveSppDataThread(ReceiveSppDataThread thread) {
        if (null == thread) return;
        // The thread is attached only if an entry already exists for its UUID, so setConnection
        // must run first; otherwise the call does nothing.
        UUIDState connectionState = getUUIDState(thread.getUuid());
        if (null == connectionState) return;
        connectionState.setRecvThread(thread);
    }

    public SppDevice setUsing(boolean using) {
        isUsing = using;
        return this;
    }

    public SppDevice setWaitingBoundState(boolean waitingBoundState) {
        isWaitingBoundState = waitingBoundState;
        return this;
    }

    public SppDevice setWaitingUUID(boolean waitingUUID) {
        isWaitingUUID = waitingUUID;
        return this;
    }

    @Override
    public String toString() {
        return "SppDevice{" +
                "device=" + device +
                ", connectedUUIDs=" + uuidStateMap.keySet() +
                ", isWaitingBoundState=" + isWaitingBoundState +
                ", isWaitingUUID=" + isWaitingUUID +
                ", isUsing=" + isUsing +
                '}';
    }
}
