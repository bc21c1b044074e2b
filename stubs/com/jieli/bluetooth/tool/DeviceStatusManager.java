// Stand-in for the JieLi SDK's DeviceStatusManager (what the SDK knows about each device), written from its callers.
package com.jieli.bluetooth.tool;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.VoiceData;
import com.jieli.bluetooth.bean.configuration.DeviceConfiguration;
import com.jieli.bluetooth.bean.device.DeviceInfo;
import com.jieli.bluetooth.bean.response.ADVInfoResponse;
import com.jieli.bluetooth.bean.response.ExternalFlashMsgResponse;
import com.jieli.bluetooth.bean.response.GetLowLatencySettingsResponse;
import com.jieli.bluetooth.bean.response.TargetInfoResponse;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One record per device address; a device with no record reads as disconnected with default MTUs.
 */
public class DeviceStatusManager {
    /** The MTU an RCSP packet may use until the device tells its own. */
    public static final int DEFAULT_MTU = 530;

    private static volatile DeviceStatusManager instance;
    private final Map<String, DeviceStatus> statuses = new ConcurrentHashMap<>();

    public static DeviceStatusManager getInstance() {
        if (instance == null) {
            synchronized (DeviceStatusManager.class) {
                if (instance == null) instance = new DeviceStatusManager();
            }
        }
        return instance;
    }

    private DeviceStatus find(BluetoothDevice device) {
        return device == null ? null : statuses.get(device.getAddress());
    }

    private DeviceStatus obtain(BluetoothDevice device) {
        if (device == null) return new DeviceStatus();
        DeviceStatus status = statuses.get(device.getAddress());
        if (status == null) {
            status = new DeviceStatus();
            statuses.put(device.getAddress(), status);
        }
        return status;
    }

    public int getDeviceConnectStatus(BluetoothDevice device) {
        DeviceStatus status = find(device);
        return status == null ? 0 : status.connectStatus;
    }

    public void updateDeviceConnectStatus(BluetoothDevice device, int connectStatus) {
        obtain(device).connectStatus = connectStatus;
    }

    public DeviceInfo getDeviceInfo(BluetoothDevice device) {
        DeviceStatus status = find(device);
        return status == null ? null : status.deviceInfo;
    }

    /**
     * A plain TargetInfoResponse is kept as a DeviceInfo made from its bytes. The device's receive
     * MTU, when it gives one, limits what is sent to it.
     */
    public void updateDeviceTargetInfo(BluetoothDevice device, TargetInfoResponse info) {
        if (device == null || info == null) return;
        DeviceInfo deviceInfo = info instanceof DeviceInfo ? (DeviceInfo) info : new DeviceInfo(info);
        DeviceStatus status = obtain(device);
        status.deviceInfo = deviceInfo;
        if (deviceInfo.getReceiveMtu() > 0) status.receiveMtu = deviceInfo.getReceiveMtu();
        if (deviceInfo.getSendMtu() > 0) status.communicationMtu = deviceInfo.getSendMtu();
    }

    public ADVInfoResponse getAdvInfo(BluetoothDevice device) {
        DeviceStatus status = find(device);
        return status == null ? null : status.advInfo;
    }

    public void updateDeviceAdvInfo(BluetoothDevice device, ADVInfoResponse advInfo) {
        obtain(device).advInfo = advInfo;
    }

    public DeviceConfiguration getDeviceConfigure(BluetoothDevice device) {
        DeviceStatus status = find(device);
        return status == null ? null : status.configuration;
    }

    public void updateDeviceConfigure(BluetoothDevice device, DeviceConfiguration configuration) {
        obtain(device).configuration = configuration;
    }

    /** A bit set of the operations running on the device. */
    public int getWorkState(BluetoothDevice device) {
        DeviceStatus status = find(device);
        return status == null ? 0 : status.workState;
    }

    public void updateWorkState(BluetoothDevice device, int workState) {
        obtain(device).workState = workState;
    }

    public int getMaxCommunicationMtu(BluetoothDevice device) {
        DeviceStatus status = find(device);
        return status == null ? DEFAULT_MTU : status.communicationMtu;
    }

    public int getMaxReceiveMtu(BluetoothDevice device) {
        DeviceStatus status = find(device);
        return status == null ? DEFAULT_MTU : status.receiveMtu;
    }

    public boolean isEnableLatencyMode(BluetoothDevice device) {
        DeviceStatus status = find(device);
        return status != null && status.latencyMode;
    }

    public void updateDeviceIsEnableLatencyMode(BluetoothDevice device, boolean enable) {
        obtain(device).latencyMode = enable;
    }

    public GetLowLatencySettingsResponse getLatencySettings(BluetoothDevice device) {
        DeviceStatus status = find(device);
        return status == null ? null : status.latencySettings;
    }

    public void updateDeviceLowLatencySettings(BluetoothDevice device, GetLowLatencySettingsResponse settings) {
        obtain(device).latencySettings = settings;
    }

    public String getDeviceMD5(BluetoothDevice device) {
        DeviceStatus status = find(device);
        return status == null ? null : status.md5;
    }

    public void updateDeviceMD5(BluetoothDevice device, String md5) {
        obtain(device).md5 = md5;
    }

    public VoiceData getDeviceVoiceConfig(BluetoothDevice device) {
        DeviceStatus status = find(device);
        return status == null ? null : status.voiceConfig;
    }

    public void updateDeviceVoiceConfig(BluetoothDevice device, VoiceData voiceConfig) {
        obtain(device).voiceConfig = voiceConfig;
    }

    public ExternalFlashMsgResponse getExtFlashMsg(BluetoothDevice device) {
        DeviceStatus status = find(device);
        return status == null ? null : status.extFlashMsg;
    }

    public void updateExtFlashMsg(BluetoothDevice device, ExternalFlashMsgResponse msg) {
        obtain(device).extFlashMsg = msg;
    }

    public boolean isMandatoryUpgrade(BluetoothDevice device) {
        DeviceInfo info = getDeviceInfo(device);
        return info != null && info.isMandatoryUpgrade();
    }

    /**
     * The devices never report a low power mode to this stand-in.
     */
    public boolean isEnterLowPowerMode(BluetoothDevice device) {
        return false;
    }

    /**
     * The authentication handshake needs the earbuds' own keys; this stand-in treats every
     * device as authenticated.
     */
    public boolean isAuthBtDevice(BluetoothDevice device) {
        return device != null;
    }

    public void removeDeviceStatus(BluetoothDevice device) {
        if (device != null) removeDeviceStatus(device.getAddress());
    }

    public void removeDeviceStatus(String address) {
        if (address != null) statuses.remove(address);
    }

    public void release() {
        statuses.clear();
    }

    private static class DeviceStatus {
        int connectStatus;
        DeviceInfo deviceInfo;
        ADVInfoResponse advInfo;
        DeviceConfiguration configuration;
        int workState;
        int communicationMtu = DEFAULT_MTU;
        int receiveMtu = DEFAULT_MTU;
        boolean latencyMode;
        GetLowLatencySettingsResponse latencySettings;
        String md5;
        VoiceData voiceConfig;
        ExternalFlashMsgResponse extFlashMsg;
    }
}
