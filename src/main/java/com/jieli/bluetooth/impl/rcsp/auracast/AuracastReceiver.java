/*
 * Drives the Auracast receiver role of one connected device over RCSP: it sends scan, add-source,
 * remove-source and current-source commands, handles the device's own pushes in rcspCallback, and
 * reports everything through callbackManager. Scan state is kept as bit 5 of the status manager's
 * work state, written only by onScanStateChanged and read by isScanning, while broadcasts seen
 * during a scan collect in discoveredBroadcasts. An add-source is a single pending operation held
 * in addSourceWrapper; it starts in addSource, is guarded by a main-looper timeout, and ends only
 * in finishAddSource, reached from a command error, handleBroadcastState, the timeout check or
 * destroy. Listened broadcasts are saved as records per device address through the recorder from
 * AuracastRecordHelper, and destroy unregisters both listeners.
 */
package com.jieli.bluetooth.impl.rcsp.auracast;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jieli.bluetooth.bean.auracast.AuracastBroadcast;
import com.jieli.bluetooth.bean.auracast.AuracastRecord;
import com.jieli.bluetooth.bean.auracast.ScanOption;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.auracast.AuracastAssistantCmd;
import com.jieli.bluetooth.bean.command.auracast.param.NotifyAuracastBroadcastParam;
import com.jieli.bluetooth.bean.command.auracast.param.NotifyAuracastBroadcastStateParam;
import com.jieli.bluetooth.bean.command.auracast.param.ScanParam;
import com.jieli.bluetooth.bean.command.auracast.response.GetOperatingSourceResponse;
import com.jieli.bluetooth.bean.command.auracast.response.ScanResponse;
import com.jieli.bluetooth.bean.configuration.DeviceConfiguration;
import com.jieli.bluetooth.bean.configuration.DongleConfiguration;
import com.jieli.bluetooth.bean.configuration.SoundBoxConfiguration;
import com.jieli.bluetooth.bean.configuration.TwsHeadsetConfiguration;
import com.jieli.bluetooth.constant.ErrorCode;
import com.jieli.bluetooth.impl.rcsp.RcspOpImpl;
import com.jieli.bluetooth.interfaces.rcsp.auracast.basic.IAuracastDevice;
import com.jieli.bluetooth.interfaces.rcsp.auracast.receiver.AuracastReceiverCallback;
import com.jieli.bluetooth.interfaces.rcsp.auracast.receiver.IAuracastReceiver;
import com.jieli.bluetooth.interfaces.rcsp.auracast.receiver.IAuracastRecorder;
import com.jieli.bluetooth.interfaces.rcsp.auracast.receiver.OnAuracastRecordListener;
import com.jieli.bluetooth.interfaces.rcsp.callback.BooleanRcspActionCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.CustomRcspActionCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.IResponseParser;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspCallback;
import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.CHexConver;
import com.jieli.bluetooth.utils.CommonUtil;
import com.jieli.bluetooth.utils.JL_Log;

import java.util.ArrayList;
import java.util.List;

class AuracastReceiver implements IAuracastReceiver {
    /**
     * Delay in milliseconds (30,000) between addSource and the timeout check; it is a mutable
     * static, so a new value applies to every instance's next addSource but not to a timeout
     * already scheduled.
     */
    public static long ADD_SOURCE_TIMEOUT = 30 * 1000L;
    /**
     * Handler message codes; each is cleared with removeMessages before it is scheduled again, so
     * at most one of each is pending.
     */
    public static final int MSG_SEARCH_BROADCAST_TIMEOUT = 0x3500;
    public static final int MSG_ADD_SOURCE_TIMEOUT = 0x3501;

    public final String TAG = this.getClass().getSimpleName();
    public final RcspOpImpl rcspOp;
    public final IAuracastDevice auracastDevice;
    public final IAuracastRecorder auracastRecorder;
    public final AuracastReceiverCallbackManager callbackManager;
    public final Context context;

    /**
     * Broadcasts seen in the current scan, in arrival order; a repeat of one already present (by
     * equals) replaces it in place, so the size counts distinct broadcasts.
     */
    public final List<AuracastBroadcast> discoveredBroadcasts;

    /**
     * Options of the scan in progress and null when idle; read to decide whether repeated
     * broadcasts are reported.
     */
    public ScanOption scanOption;
    /**
     * Set by handleBroadcastState to the last pushed broadcast when its sync is OK and to null
     * otherwise.
     */
    public AuracastBroadcast listeningBroadcast;
    /**
     * Non-null only while an add-source is pending; holds a clone of the requested broadcast,
     * whose sync state tracks progress, and the caller's callback.
     */
    public AddSourceWrapper addSourceWrapper;

    /**
     * Runs both timeouts on the main thread; the same handler is given to callbackManager.
     */
    public final Handler handler = new Handler(Looper.getMainLooper(), message -> {
        switch (message.what) {
            case MSG_SEARCH_BROADCAST_TIMEOUT: {
                JL_Log.i(TAG, "MSG_SEARCH_BROADCAST_TIMEOUT", "try to stop scan.");
                // With a null callback the stop result is not reported to anyone; stopScan does
                // nothing if bit 5 was already cleared.
                stopScan(null);
                break;
            }
            case MSG_ADD_SOURCE_TIMEOUT: {
                // The add already finished and cleared the wrapper, so the message is reported as
                // not handled.
                if (addSourceWrapper == null) return false;
                AuracastBroadcast broadcast = addSourceWrapper.getBroadcast();
                JL_Log.w(TAG, "MSG_ADD_SOURCE_TIMEOUT", "Add Source Timeout. " + broadcast);
                // Before failing, the device is asked for its current source; that reply first
                // goes through handleBroadcastState, which may already end the add, and
                // finishAddSource ignores later calls once the wrapper is gone.
                requestListeningSource(new OnRcspActionCallback<AuracastBroadcast>() {
                    @Override
                    public void onSuccess(BluetoothDevice device, AuracastBroadcast message) {
                        // The add is left pending only when the device reports the same broadcast
                        // in a synced state; anything else ends it as a timeout.
                        if (isAddingBroadcast(message) && message.isSyncOk()) return;
                        onError(device, new BaseError(ErrorCode.SUB_ERR_OPERATION_TIMEOUT, "Add Source Timeout. " + addSourceWrapper));
                    }

                    @Override
                    public void onError(BluetoothDevice device, BaseError error) {
                        // A failed query also ends the add, with the query's own error.
                        finishAddSource("MSG_ADD_SOURCE_TIMEOUT", device, error);
                    }
                });
                break;
            }
        }
        return true;
    });

    /**
     * Receives link changes and device-sent commands for every device on rcspOp, so each handler
     * first drops events from other devices.
     */
    public final OnRcspCallback rcspCallback = new OnRcspCallback() {
        @Override
        public void onConnectStateChange(BluetoothDevice device, int status) {
            if (!isSameDevice(device)) return;
            // Any status other than 1 during a scan clears the found list and reports a stop as
            // coming from the device.
            if (status != 1 && isScanning()) {
                discoveredBroadcasts.clear();
                onScanStateChanged(device, false, true, null);
            }
        }

        @Override
        public void onRcspCommand(BluetoothDevice device, CommandBase cmd) {
            if (!isSameDevice(device)) return;
            // Only command id 53 is treated as an AuracastAssistantCmd; other ids return before
            // the cast.
            if (cmd.getId() != 53) return;
            AuracastAssistantCmd command = (AuracastAssistantCmd) cmd;
            AuracastAssistantCmd.Param cmdParam = command.getParam();
            if (cmdParam == null) return;
            // Op 1 is the device changing its own scan state and expecting a reply, op 2 a found
            // broadcast, op 5 a broadcast state.
            switch (cmdParam.getOp()) {
                case 1: {
                    if (cmdParam instanceof ScanParam) {
                        ScanParam scanParam = (ScanParam) cmdParam;
                        // Action 1 means scanning; any other value is taken as stopped.
                        boolean isScanning = (scanParam.getAction() == 1);
                        onScanStateChanged(device, isScanning, true, isScanning ? new ScanOption(0) : null);
                        command.setStatus(0);
                        // The received command object is reused as the reply, with status 0 and
                        // its param cleared.
                        command.setParam(null);
                        rcspOp.sendRcspResponse(device, command);
                    }
                    break;
                }
                case 2: {
                    // Broadcast pushes outside a scan are dropped, so the found list only grows
                    // while bit 5 is set.
                    if (!isScanning()) return;
                    if (cmdParam instanceof NotifyAuracastBroadcastParam) {
                        NotifyAuracastBroadcastParam broadcastParam = (NotifyAuracastBroadcastParam) cmdParam;
                        AuracastBroadcast broadcast = broadcastParam.getAuracastBroadcast();
                        if (broadcast == null) return;
                        // Example: list [A, B] and an updated B arrives, so index is 1; B is
                        // removed and the new one inserted at 1, giving [A, B'], and with
                        // filtering on no callback fires.
                        int index = discoveredBroadcasts.indexOf(broadcast);
                        if (index == -1) {
                            discoveredBroadcasts.add(broadcast);
                        } else {
                            discoveredBroadcasts.remove(index);
                            discoveredBroadcasts.add(index, broadcast);
                        }
                        // With filtering on, only newly found broadcasts are reported
                        if (scanOption != null && scanOption.isFilterBroadcast()) {
                            if (index != -1) return;
                        }
                        JL_Log.d(TAG, "onReceiveCommand", "receive broadcast >>> " + broadcast  + ", size : " + discoveredBroadcasts.size());
                        callbackManager.onBroadcastFound(broadcast);
                    }
                    break;
                }
                case 5: {
                    if (cmdParam instanceof NotifyAuracastBroadcastStateParam) {
                        NotifyAuracastBroadcastStateParam stateParam = (NotifyAuracastBroadcastStateParam) cmdParam;
                        AuracastBroadcast broadcast = stateParam.getAuracastBroadcast();
                        if (broadcast == null) return;
                        // Same path as the reply to requestListeningSource, so pushes and queries
                        // update state alike.
                        handleBroadcastState(device, broadcast);
                    }
                    break;
                }
            }
        }

    };

    /**
     * Forwards recorder changes to this receiver's callbacks; added in the constructor and removed
     * in destroy.
     */
    public final OnAuracastRecordListener recordListener = new OnAuracastRecordListener() {
        @Override
        public void onRecordChange(int type, AuracastRecord record) {
            callbackManager.onRecordChange(type, record);
        }
    };


    public AuracastReceiver(Context context, IAuracastDevice auracastDevice) {
        this.context = context;
        this.auracastDevice = auracastDevice;
        this.rcspOp = this.auracastDevice.getRcspOp();
        // The helper is initialised with this context only on first use; later receivers reuse it.
        if (!AuracastRecordHelper.isInit()) {
            AuracastRecordHelper.init(context);
        }
        this.auracastRecorder = AuracastRecordHelper.getInstance();
        this.discoveredBroadcasts = new ArrayList<>();
        this.callbackManager = new AuracastReceiverCallbackManager(handler);
        // Registration comes after the list and callback manager exist, so events that arrive at
        // once find them built.
        this.rcspOp.registerOnRcspCallback(rcspCallback);
        this.auracastRecorder.addOnAuracastRecordListener(recordListener);
        JL_Log.i(TAG, "init", "clazz : " + this);
    }

    @Override
    public void destroy() {
        listeningBroadcast = null;
        finishAddSource("release", getDevice(), new BaseError(ErrorCode.SUB_ERR_OP_FAILED,
                CommonUtil.formatString("object(%s[%s]) has been released.", TAG, this)));
        discoveredBroadcasts.clear();
        stopScan(null);
        notifyScanState(getDevice(), false, null);
        callbackManager.release();
        auracastRecorder.removeOnAuracastRecordListener(recordListener);
        rcspOp.unregisterOnRcspCallback(rcspCallback);
        JL_Log.i(TAG, "destroy", "clazz : " + this);
    }

    @Override
    public void addAuracastReceiverCallback(AuracastReceiverCallback callback) {
        callbackManager.addCallback(callback);
    }

    @Override
    public void removeAuracastReceiverCallback(AuracastReceiverCallback callback) {
        callbackManager.removeCallback(callback);
    }

    @Override
    public boolean isSupportAuracastReceiver() {
        DeviceConfiguration configuration = rcspOp.getStatusManager().getDeviceConfigure(getDevice());
        if (configuration instanceof TwsHeadsetConfiguration) {
            TwsHeadsetConfiguration cfg = (TwsHeadsetConfiguration) configuration;
            return cfg.isSupportAuracast() && cfg.isSupportAuracastReceiver();
        } else if (configuration instanceof SoundBoxConfiguration) {
            SoundBoxConfiguration cfg = (SoundBoxConfiguration) configuration;
            return cfg.isSupportAuracast() && cfg.isSupportAuracastReceiver();
        } else if (configuration instanceof DongleConfiguration) {
            DongleConfiguration cfg = (DongleConfiguration) configuration;
            return cfg.isSupportAuracast() && cfg.isSupportAuracastReceiver();
        }
        return false;
    }

    @Override
    public void checkScanStatus(OnRcspActionCallback<Boolean> callback) {
        // Action 2 asks the device whether it is scanning; a reply of 1 means yes.
        sendScanCommand(getDevice(), 2, new OnRcspActionCallback<Integer>() {
            @Override
            public void onSuccess(BluetoothDevice device, Integer message) {
                boolean isScanning = (message == 1);
                if (callback != null) {
                    callback.onSuccess(device, isScanning);
                }
                // Local state is corrected only on a mismatch, as if the device had reported it,
                // so matching replies fire no start or stop event.
                if (isScanning() != isScanning) {
                    onScanStateChanged(device, isScanning, true, isScanning ? new ScanOption(0) : null);
                }
            }

            @Override
            public void onError(BluetoothDevice device, BaseError error) {
                CommonUtil.callbackErrorEvent(TAG, "checkScanStatus", callback, device, error);
            }
        });
    }

    @Override
    public void startScan(ScanOption option, OnRcspActionCallback<Integer> callback) {
        // Uses the local bit, not the device, and sends nothing when a scan is already marked.
        if (isScanning()) {
            CommonUtil.callbackErrorEvent(TAG, "startScan", callback, getDevice(),
                    new BaseError(ErrorCode.SUB_ERR_OPERATION_IN_PROGRESS));
            return;
        }
        sendScanCommand(getDevice(), 1, new OnRcspActionCallback<Integer>() {
            @Override
            public void onSuccess(BluetoothDevice device, Integer message) {
                // Replies 0 and 1 both count as scanning; the caller still gets the raw value, and
                // any other value marks the scan stopped.
                boolean isScanning = (message == 0 || message == 1);
                if (callback != null) {
                    callback.onSuccess(device, message);
                }
                // Marked as a local start, which stores the option and arms the scan timer when
                // its timeout is above zero.
                notifyScanState(device, isScanning, option);
            }

            @Override
            public void onError(BluetoothDevice device, BaseError error) {
                CommonUtil.callbackErrorEvent(TAG, "startScan", callback, device, error);
                // On a failed command the scan is marked stopped and a stop is reported.
                notifyScanState(device, false, null);
            }
        });
    }

    @Override
    public void stopScan(OnRcspActionCallback<Boolean> callback) {
        // Nothing is sent when no scan is marked, so the timeout and destroy paths do nothing
        // after an earlier stop.
        if (!isScanning()) {
            CommonUtil.callbackErrorEvent(TAG, "stopScan", callback, getDevice(),
                    new BaseError(ErrorCode.SUB_ERR_OP_FAILED));
            return;
        }
        sendScanCommand(getDevice(), 0, new OnRcspActionCallback<Integer>() {
            @Override
            public void onSuccess(BluetoothDevice device, Integer message) {
                // Only reply 0 clears the bit; other values leave the scan marked as running.
                boolean isSuccess = (message == 0);
                if (callback != null) {
                    callback.onSuccess(device, isSuccess);
                }
                if (isSuccess) notifyScanState(device, false, null);
            }

            @Override
            public void onError(BluetoothDevice device, BaseError error) {
                CommonUtil.callbackErrorEvent(TAG, "stopScan", callback, device, error);
            }
        });
    }

    @Override
    public boolean isScanning() {
        // bit 5 of the device work state marks scanning
        return readWorkStateBit(getDevice(), 5);
    }

    @Override
    public List<AuracastBroadcast> getDiscoveredBroadcast() {
        // Callers get a new list, so they cannot change the internal one and later pushes do not
        // change theirs.
        return new ArrayList<>(discoveredBroadcasts);
    }

    @Override
    public void addSource(AuracastBroadcast broadcast, OnRcspActionCallback<Boolean> callback) {
        BluetoothDevice device = getDevice();
        JL_Log.d(TAG, "addSource", "device : " + getDeviceInfo(device) + ", callback : " + callback + ", \n" + broadcast);
        if (!broadcast.isValid()) {
            CommonUtil.callbackErrorEvent(TAG, "addSource", callback, device,
                    new BaseError(ErrorCode.SUB_ERR_PARAMETER, "AuracastBroadcast is invalid."));
            return;
        }
        byte[] code = broadcast.getBroadcastCode();
        // Example: an encrypted broadcast with a 15-byte code gets SUB_ERR_BAD_CODE; an
        // unencrypted one needs no code.
        if (broadcast.isEncrypted() && (code == null || code.length != 16)) {
            CommonUtil.callbackErrorEvent(TAG, "addSource", callback, device,
                    new BaseError(ErrorCode.SUB_ERR_BAD_CODE));
            return;
        }
        if (addSourceWrapper != null) {
            JL_Log.d(TAG, "addSource", "Adding source. " + addSourceWrapper);
            CommonUtil.callbackErrorEvent(TAG, "addSource", callback, device,
                    new BaseError(ErrorCode.SUB_ERR_OPERATION_IN_PROGRESS));
            return;
        }
        // The wrapper and timer are set before sending, so a state push arriving before the
        // command reply already matches the pending add.
        addSourceWrapper = new AddSourceWrapper(broadcast.cloneObject().setSyncState(-1), callback);
        handler.removeMessages(MSG_ADD_SOURCE_TIMEOUT);
        handler.sendEmptyMessageDelayed(MSG_ADD_SOURCE_TIMEOUT, ADD_SOURCE_TIMEOUT);
        rcspOp.sendRcspCommand(device, AuracastAssistantCmd.buildAddSourceCmd(broadcast), new BooleanRcspActionCallback(TAG, "addSource", new OnRcspActionCallback<Boolean>() {
            @Override
            public void onSuccess(BluetoothDevice device, Boolean message) {
                // The wrapper may already be cleared if a state push or the timeout ended the add
                // before this reply.
                if (addSourceWrapper != null) {
                    addSourceWrapper.getBroadcast().setSyncState(1);
                }
            }

            @Override
            public void onError(BluetoothDevice device, BaseError error) {
                finishAddSource("addSource", device, error);
            }
        }));
    }

    @Override
    public void removeSource(OnRcspActionCallback<Boolean> callback) {
        JL_Log.d(TAG, "removeSource", "callback : " + callback);
        // No local state changes here; listeningBroadcast only changes with a later state push or
        // query.
        rcspOp.sendRcspCommand(getDevice(), AuracastAssistantCmd.buildRemoveSourceCmd(), new BooleanRcspActionCallback(TAG, "removeSource", callback));
    }

    @Override
    public void requestListeningSource(OnRcspActionCallback<AuracastBroadcast> callback) {
        // The parser calls handleBroadcastState as a side effect, so a query updates
        // listeningBroadcast, records and callbacks, and may end a pending add.
        rcspOp.sendRcspCommand(getDevice(), AuracastAssistantCmd.buildGetOperatingSourceCmd(), new CustomRcspActionCallback(TAG, "requestListeningSource", callback, new IResponseParser<AuracastBroadcast>() {
            @Override
            public AuracastBroadcast obtainResult(BluetoothDevice device, CommandBase cmd) {
                if (cmd == null) return null;
                // A non-zero status or a response of another type gives null, and
                // handleBroadcastState is skipped.
                if (cmd.getStatus() != 0) return null;
                AuracastAssistantCmd.Response cmdResponse = ((AuracastAssistantCmd) cmd).getResponse();
                if (!(cmdResponse instanceof GetOperatingSourceResponse)) return null;
                GetOperatingSourceResponse response = (GetOperatingSourceResponse) cmdResponse;
                AuracastBroadcast broadcast = response.getAuracastBroadcast();
                JL_Log.d(TAG, "requestListeningSource", "handleBroadcastState");
                // The broadcast may be null here; handleBroadcastState returns at once in that
                // case.
                handleBroadcastState(device, broadcast);
                return broadcast;
            }

            @Override
            public int hasResult(BluetoothDevice device, CommandBase cmd) {
                return 0;
            }
        }));
    }

    @Override
    public AuracastBroadcast getListeningBroadcast() {
        return listeningBroadcast;
    }

    @Override
    public AuracastBroadcast getOperationBroadcast() {
        // The stored clone: sync state -1 after addSource, 1 once the command is accepted, then
        // whatever the device pushes.
        return addSourceWrapper == null ? null : addSourceWrapper.getBroadcast();
    }

    @Override
    public void addAuracstRecord(AuracastRecord record) {
        // These record methods pass straight to the recorder from
        // AuracastRecordHelper.getInstance().
        auracastRecorder.addAuracstRecord(record);
    }

    @Override
    public void removeAuracastRecord(AuracastRecord record) {
        auracastRecorder.removeAuracastRecord(record);
    }

    @Override
    public List<AuracastRecord> getAuracastRecords(String address) {
        return auracastRecorder.getAuracastRecords(address);
    }

    @Override
    public AuracastRecord findAuracastRecord(String address, AuracastBroadcast broadcast) {
        return auracastRecorder.findAuracastRecord(address, broadcast);
    }

    @Override
    public boolean removeAuracastRecords(String address) {
        return auracastRecorder.removeAuracastRecords(address);
    }

    @Override
    public void clearRecords() {
        auracastRecorder.clearRecords();
    }

    @Override
    public void addOnAuracastRecordListener(OnAuracastRecordListener listener) {
        auracastRecorder.addOnAuracastRecordListener(listener);
    }

    @Override
    public void removeOnAuracastRecordListener(OnAuracastRecordListener listener) {
        auracastRecorder.removeOnAuracastRecordListener(listener);
    }

    @Override
    public BluetoothDevice getDevice() {
        return auracastDevice.getDevice();
    }

    public final boolean isSameDevice(BluetoothDevice device) {
        // Compares against auracastDevice's current device on every call.
        return BluetoothUtil.deviceEquals(getDevice(), device);
    }

    public final String getDeviceInfo(BluetoothDevice device) {
        return BluetoothUtil.printBtDeviceInfo(context, device);
    }

    public final boolean isAddingBroadcast(AuracastBroadcast broadcast) {
        // False when nothing is pending; otherwise decided by the broadcast's equals.
        if (addSourceWrapper == null) return false;
        return addSourceWrapper.getBroadcast().equals(broadcast);
    }

    private int getWorkState2(BluetoothDevice device) {
        return rcspOp.getStatusManager().getWorkState(device);
    }

    /**
     * Reads the current work state, changes one bit through CHexConver and writes the whole value
     * back to the status manager.
     */
    private void setWorkStateBit(BluetoothDevice device, int bit, boolean value) {
        int state = getWorkState2(device);
        int newState = CHexConver.writeBitValue(state, bit, value);
        rcspOp.getStatusManager().updateWorkState(device, newState);
    }

    private boolean readWorkStateBit(BluetoothDevice device, int bit) {
        int state = getWorkState2(device);
        return CHexConver.readBitValue(state, bit);
    }

    public final void sendScanCommand(BluetoothDevice device, int action, OnRcspActionCallback<Integer> callback) {
        // Action 0 stops, 1 starts and 2 queries, as the callers use it; the parser yields the
        // ScanResponse status, or null for another command type, a non-zero status or another
        // response.
        rcspOp.sendRcspCommand(device, AuracastAssistantCmd.buildScanAuracastBroadcastCmd(action), new CustomRcspActionCallback(TAG, "checkScanStatus", callback, new IResponseParser<Integer>() {
            @Override
            public Integer obtainResult(BluetoothDevice device, CommandBase cmd) {
                if (!(cmd instanceof AuracastAssistantCmd)) return null;
                if (cmd.getStatus() != 0) return null;
                AuracastAssistantCmd.Response response = ((AuracastAssistantCmd) cmd).getResponse();
                if (!(response instanceof ScanResponse)) return null;
                ScanResponse scanResponse = (ScanResponse) response;
                return scanResponse.getStatus();
            }

            @Override
            public int hasResult(BluetoothDevice device, CommandBase cmd) {
                return 0;
            }
        }));
    }

    public final void updateRecord(String address, AuracastBroadcast broadcast) {
        // Nothing is saved before the helper is initialised or for a null broadcast.
        if (!AuracastRecordHelper.isInit()) return;
        if (null == broadcast) return;
        AuracastRecord record = findAuracastRecord(address, broadcast);
        // A record is written when one already exists for this address and broadcast or when sync
        // is OK; a new broadcast that is not synced is not saved.
        if (record != null || broadcast.isSyncOk()) {
            addAuracstRecord(AuracastRecord.buildRecord(address, broadcast, System.currentTimeMillis()));
            record = findAuracastRecord(address, broadcast);
            // Example: an encrypted broadcast pushed with sync state 0 and error code 4 is written
            // and then at once removed again.
            if (record != null && broadcast.isEncrypted() && broadcast.getSyncState() == 0
                    && broadcast.getErrorCode() == 4) {
                removeAuracastRecord(record);
            }
        }
    }

    /**
     * Sets listeningBroadcast from the sync result, copies the sync state into a matching pending
     * add, saves records and notifies listeners. Example: pending add of B and a push of B with
     * state 2 gives err 0, so the caller gets true; state 0 maps the error code through
     * syncError2SdkError; any other state just waits.
     */
    public final void handleBroadcastState(BluetoothDevice device, AuracastBroadcast broadcast) {
        JL_Log.d(TAG, "handleBroadcastState", "device : " + getDeviceInfo(device) + ", " + broadcast);
        if (broadcast == null) return;
        // Records are keyed by the address of the device that sent the state.
        String address = device.getAddress();
        if (broadcast.isSyncOk()) {
            listeningBroadcast = broadcast;
        } else {
            listeningBroadcast = null;
        }
        // -255: no add-source result to report yet
        int err = -255;
        if (isAddingBroadcast(broadcast)) {
            int syncState = broadcast.getSyncState();
            addSourceWrapper.getBroadcast().setSyncState(syncState);
            if (syncState == 0 || syncState == 2) {
                if (syncState == 2) {
                    AuracastBroadcast addBroadcast = addSourceWrapper.getBroadcast();
                    if (addBroadcast.isEncrypted()) {
                        // Copies the code given to addSource, so the saved record and the
                        // broadcast passed to listeners carry it.
                        listeningBroadcast.setBroadcastCode(addBroadcast.getBroadcastCode());
                        broadcast.setBroadcastCode(addBroadcast.getBroadcastCode());
                    }
                    err = 0;
                } else {
                    err = AuracastBroadcast.syncError2SdkError(broadcast.getErrorCode());
                }
            }
        }
        // Records are saved and listeners told before the add is finished, so the caller's result
        // comes after the state event.
        updateRecord(address, broadcast);
        callbackManager.onBroadcastState(device, broadcast);
        if (err != -255) {
            finishAddSource("handleBroadcastState", device, new BaseError(err));
        }
    }

    public final void notifyScanState(BluetoothDevice device, boolean isScanning, ScanOption option) {
        // Local wrapper: the change is reported as made by the app, not the device.
        onScanStateChanged(device, isScanning, false, option);
    }

    /**
     * The only place that writes bit 5, scanOption and the scan timer. Any earlier timer is
     * cancelled first, so a stop also cancels it; example: timeout 10,000 ms calls stopScan after
     * 10 s, while 0 or a null option sets no timer. Listeners get 1 for device-started changes and
     * 0 otherwise.
     */
    public final void onScanStateChanged(BluetoothDevice device, boolean isScanning, boolean isFromDevice, ScanOption option) {
        JL_Log.d(TAG, "cbScanState", "device : " + device + ", isScanning : " + isScanning + ", fromDevice : " + isFromDevice + ", option : " + option);
        setWorkStateBit(device, 5, isScanning);
        handler.removeMessages(MSG_SEARCH_BROADCAST_TIMEOUT);
        if (isScanning) {
            scanOption = option;
            // Each new scan starts with an empty found list.
            discoveredBroadcasts.clear();
            long timeout = (option == null) ? 0 : option.getTimeout();
            if (timeout > 0) {
                handler.sendEmptyMessageDelayed(MSG_SEARCH_BROADCAST_TIMEOUT, timeout);
            }
            callbackManager.onSearchStarted(isFromDevice ? 1 : 0);
        } else {
            scanOption = null;
            callbackManager.onSearchStopped(isFromDevice ? 1 : 0);
        }
    }

    public final void finishAddSource(String msg, BluetoothDevice device, BaseError error) {
        // Does nothing when no add is pending or no error is given, so repeated calls from several
        // paths are harmless.
        if (addSourceWrapper == null) return;
        if (error == null) return;
        handler.removeMessages(MSG_ADD_SOURCE_TIMEOUT);
        OnRcspActionCallback<Boolean> callback = addSourceWrapper.getCallback();
        // The timer and wrapper are cleared before the callback runs, so the callback can start a
        // new addSource.
        addSourceWrapper = null;
        // Sub-code 0 counts as success and reports true; any other sub-code goes to the callback
        // as an error.
        if (error.getSubCode() == 0) {
            JL_Log.d(TAG, msg, "add source success. callback : " + callback);
            if (callback != null)
                callback.onSuccess(device, true);
        } else {
            CommonUtil.callbackErrorEvent(TAG, msg, callback, device, error);
        }
    }
}
