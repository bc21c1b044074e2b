/*
 * Keeps the links between a device's paired Bluetooth addresses and a short history of connected
 * devices, both persisted through PreferencesHelper. Address pairs are stored twice, each address
 * as a key holding the other, so getDeviceAddr resolves either side and isMatchDevice treats
 * mapped addresses as the same device. The history list is loaded once in the constructor into
 * historyList, and every change replaces that list and writes it back through saveHistoryList. A
 * cached address with a per-address SDK type sits under separate keys, and an in-memory
 * connect-way map answers for devices not yet in the history. The static context must be set,
 * through init or by getInstance, before any preference access.
 */
package com.jieli.bluetooth.tool;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.jieli.bluetooth.bean.device.DeviceInfo;
import com.jieli.bluetooth.bean.history.HistoryBluetoothDevice;
import com.jieli.bluetooth.bean.history.HistoryBtDeviceList;
import com.jieli.bluetooth.bean.response.TargetInfoResponse;
import com.jieli.bluetooth.constant.BluetoothConstant;
import com.jieli.bluetooth.constant.DeviceFlag;
import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.CHexConver;
import com.jieli.bluetooth.utils.CommonUtil;
import com.jieli.bluetooth.utils.JL_Log;
import com.jieli.bluetooth.utils.PreferencesHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 设备蓝牙地址管理器
 */
public class DeviceAddrManager {
    public static final String TAG = DeviceAddrManager.class.getSimpleName();
    /**
     * Single shared instance; volatile so the double-checked creation in getInstance publishes a
     * fully built object to other threads.
     */
    public static volatile DeviceAddrManager instance;
    /**
     * Static and shared by every method that touches preferences; release clears it, so calls made
     * after release have no context until init or getInstance sets it again.
     */
    public static Context context;
    public static final String HISTORY_KEY = "history_ble_device";
    public static final String CACHE_KEY = "cache_ble_device";
    public final static String SDK_TYPE_SUFFIX = "_sdk_type";
    public final DeviceStatusManager deviceStatusManager;
    public final static Gson gson = new GsonBuilder().create();
    /**
     * Filled by saveDeviceConnectWay and read by getDeviceConnectWay only when the address has no
     * history entry; saveBluetoothDeviceAddr drops the entry once the device is recorded in
     * history.
     */
    public final Map<String, Integer> connectWayMap = new ConcurrentHashMap<>();//Key-设备地址，Value-设备连接方式
    /**
     * In-memory copy of the persisted history; readers get copies of its list, but the entries
     * inside are the same objects, so setters on a found entry change this list directly.
     */
    public final HistoryBtDeviceList historyList;

    public DeviceAddrManager(Context context) {
        DeviceAddrManager.context = CommonUtil.checkNotNull(context);
        // An absent key yields the empty string, which parseHistoryList turns into an empty list.
        String start = PreferencesHelper.getSharedPreferences(context).getString(HISTORY_KEY, "");
        historyList = parseHistoryList(start);
        deviceStatusManager = DeviceStatusManager.getInstance();
    }

    /**
     * Creates the instance on first use, falling back to the main context when init was never
     * called; after release the next call builds a new instance and reloads the history from
     * preferences.
     */
    public static DeviceAddrManager getInstance() {
        if (instance == null) {
            synchronized (DeviceAddrManager.class) {
                if (instance == null) {
                    if (!DeviceAddrManager.isInit()) {
                        init(CommonUtil.getMainContext());
                    }
                    instance = new DeviceAddrManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 初始化
     *
     * @param ctx Context
     */
    public static void init(Context ctx) {
        context = ctx;
    }

    /**
     * 判断是否已初始化
     *
     * @return true;已初始化/false:未初始化
     */
    public static boolean isInit() {
        return context != null;
    }

    /**
     * 保存 蓝牙设备地址 并做映射
     *
     * @param address1 地址一
     * @param address2 地址二
     */
    public SaveAddrResult putDeviceAddr(String address1, String address2) {
        SaveAddrResult result = new SaveAddrResult();
        result.setResult(SaveAddrResult.RESULT_OP_FAILED);
        // Both addresses must pass the Bluetooth address check, otherwise nothing is stored and
        // the result stays RESULT_OP_FAILED.
        if (!isValidAddress(address1) || !isValidAddress(address2)) {
            return result;
        }
        // Looks up what address2 was linked to before. Example: B was stored with C and the call
        // is put(A, B); since C differs from A, the result is RESULT_OP_CHANGE_BLE with C as the
        // replaced address, the history entry holding C is switched to A, and C's own key is
        // removed.
        String oldAddress = getDeviceAddr(address2);
        if (isValidAddress(oldAddress)) {
            if (!oldAddress.equals(address1)) {
                result.setResult(SaveAddrResult.RESULT_OP_CHANGE_BLE);
                result.setReplaceBleAddr(oldAddress);
                replaceHistoryAddress(oldAddress, address1);
                PreferencesHelper.remove(context, oldAddress);
            } else {
                result.setResult(SaveAddrResult.RESULT_OP_SUCCESS);
            }
        } else {
            result.setResult(SaveAddrResult.RESULT_OP_SUCCESS);
        }
        // Both directions are written so either address can be resolved through getDeviceAddr.
        PreferencesHelper.putStringValue(context, address1, address2);
        PreferencesHelper.putStringValue(context, address2, address1);
        return result;
    }

    /**
     * 获取对应的设备地址
     *
     * @param deviceAddr 区配该地址的另一个设备地址
     * @return 匹配的另一个地址
     */
    public String getDeviceAddr(String deviceAddr) {
        // Returns the empty string when no pair was saved for this address.
        return PreferencesHelper.getSharedPreferences(context).getString(deviceAddr, "");
    }

    /**
     * 移除设备对应的地址
     *
     * @param deviceAddr 设备地址
     */
    public void removeDeviceAddr(String deviceAddr) {
        // Clears the status and stored link for the address and, when a mapping exists, for its
        // partner too, so neither side still resolves to the other.
        if (!isValidAddress(deviceAddr)) return;
        String mappedAddress = getDeviceAddr(deviceAddr);
        if (isValidAddress(mappedAddress)) {
            deviceStatusManager.removeDeviceStatus(mappedAddress);
            PreferencesHelper.remove(context, mappedAddress);
        }
        JL_Log.d(TAG, "removeDeviceAddr", "address : " + deviceAddr + ", mapped : " + mappedAddress);
        deviceStatusManager.removeDeviceStatus(deviceAddr);
        PreferencesHelper.remove(context, deviceAddr);
    }

    /**
     * 保存历史记录中的设备
     *
     * @param device 要保存的设备
     */
    public final void saveHistoryRecord(HistoryBluetoothDevice device) {
        if (device == null) return;
        JL_Log.d(TAG, "saveHistoryListRecord", "" + device);
        List<HistoryBluetoothDevice> deviceList = getHistoryBtDeviceList();
        // Matching goes through isMatchDevice, so an entry stored under the mapped partner address
        // counts as the same device.
        int index = isContains(deviceList, device.getAddress());
        if (index == -1) {
            // The history holds at most ten entries; a new device at the limit evicts the first
            // (oldest) element before it is appended.
            if (deviceList.size() >= 10) {
                deviceList.remove(0);
            }
        } else {
            // The old entry is taken out and the new one appended, so the list stays ordered from
            // least to most recently saved; the old GPS values are carried over because the
            // incoming object may not hold them.
            HistoryBluetoothDevice dev = deviceList.remove(index);
            if (dev != null) {
                device.updateLeftDevGpsInfo(dev.getLeftDevLatitude(), dev.getLeftDevLongitude(), dev.getLeftDevUpdateTime());
                device.updateRightDevGpsInfo(dev.getRightDevLatitude(), dev.getRightDevLongitude(), dev.getRightDevUpdateTime());
            }
        }
        deviceList.add(device);
        // Replaces the shared list with a fresh copy and then persists it.
        historyList.setList(new ArrayList<>(deviceList));
        saveHistoryList(historyList);
    }

    public final void saveHistoryList(HistoryBtDeviceList list) {
        if (list == null) return;
        // Serializes a copy so the stored string is built from a snapshot of the list; an empty
        // result from toJsonString is not written.
        HistoryBtDeviceList targetList = new HistoryBtDeviceList();
        targetList.setList(new ArrayList<>(list.getList()));
        String jsonStr = toJsonString(targetList);
        if (!TextUtils.isEmpty(jsonStr)) {
            PreferencesHelper.putStringValue(context, HISTORY_KEY, jsonStr);
        }
    }

    public void saveBluetoothDeviceAddr(BluetoothDevice device, int protocolType) {
        saveBluetoothDeviceAddr(device, protocolType, "");
    }

    public void saveBluetoothDeviceAddr(BluetoothDevice device, int protocolType, String bleAddress) {
        if (device == null) return;
        // Reuses the existing history entry when the device or its mapped address is already
        // known, so fields not set here are kept.
        HistoryBluetoothDevice dev = findHistoryBluetoothDevice(device);
        if (dev == null) {
            dev = new HistoryBluetoothDevice();
        }
        dev.setName(BluetoothUtil.getDeviceName(context, device))
                .setType(protocolType)
                .setAddress(device.getAddress());
        // The mapped address changes only when a valid and different one is given; the
        // two-argument overload passes an empty string and leaves it untouched.
        if (isValidAddress(bleAddress) && !bleAddress.equals(dev.getMappedAddress())) {
            dev.setMappedAddress(bleAddress);
        }
        //扩展信息
        TargetInfoResponse response = deviceStatusManager.getDeviceInfo(device);
        if (response != null) {
            dev.setChipType(response.getSdkType())
                    .setVid(response.getVid())
                    .setPid(response.getPid())
                    .setUid(response.getUid())
                    .setSupportLeAudio(response.isSupportLeAudio());
        }
        JL_Log.d(TAG, "saveBluetoothDeviceAddr", "device : " + BluetoothUtil.printBtDeviceInfo(context, device) + ", protocolType = " + BluetoothConstant.printProtocolType(protocolType) + ", " + dev);
        // Once the device is in history, getDeviceConnectWay answers from the entry's type, so the
        // temporary connect-way value is no longer needed.
        connectWayMap.remove(device.getAddress());
        saveHistoryRecord(dev);
    }

    public void updateHistoryBtDeviceInfo(BluetoothDevice device, int protocolType, String bleAddress) {
        HistoryBluetoothDevice dev = findHistoryBluetoothDevice(device);
        if (dev == null) {
            // An unknown device is recorded as a new entry; the given BLE address is not passed on
            // in this case.
            saveBluetoothDeviceAddr(device, protocolType);
            return;
        }
        boolean isChange = false;
        if (protocolType != dev.getType()) {
            JL_Log.d(TAG, "updateHistoryBtDeviceInfo", "device : " + BluetoothUtil.printBtDeviceInfo(context, device) + ", type = " + protocolType);
            isChange = true;
            dev.setType(protocolType);
        }
        // The entry's address is replaced by the BLE address, and its mapped address is then
        // refreshed from the stored pair of that BLE address.
        if (isValidAddress(bleAddress) && !bleAddress.equals(dev.getAddress())) {
            isChange = true;
            dev.setAddress(bleAddress);
            String mappedAddress = getDeviceAddr(bleAddress);
            if (isValidAddress(mappedAddress) && !mappedAddress.equals(dev.getMappedAddress())) {
                dev.setMappedAddress(mappedAddress);
            }
        }

        if (isChange) {
            // The found entry is the same object held in the list returned here, so syncing this
            // copy persists the changes made above.
            syncHistoryBluetoothDeviceRecord(getHistoryBtDeviceList());
        }
    }

    public void updateHistoryBtDeviceInfo(BluetoothDevice device, int advVersion, int deviceFlag) {
        HistoryBluetoothDevice dev = findHistoryBluetoothDevice(device);
        if (dev == null) return;
        boolean isChange = false;
        // Only a changed value marks the record dirty, so repeated identical reports cause no
        // write.
        if (advVersion != dev.getAdvVersion()) {
            isChange = true;
            dev.setAdvVersion(advVersion);
        }
        if (deviceFlag != dev.getDeviceType()) {
            isChange = true;
            dev.setDeviceType(deviceFlag);
        }
        if (isChange) {
            syncHistoryBluetoothDeviceRecord(getHistoryBtDeviceList());
        }
    }

    public void updateHistoryBtDeviceInfo(BluetoothDevice device, int vid, int uid, int pid) {
        HistoryBluetoothDevice dev = findHistoryBluetoothDevice(device);
        if (dev == null) return;
        // Any one of the three values differing rewrites all three and persists the history.
        if (vid != dev.getVid() || uid != dev.getUid() || pid != dev.getPid()) {
            dev.setVid(vid).setUid(uid).setPid(pid);
            syncHistoryBluetoothDeviceRecord(getHistoryBtDeviceList());
        }
    }

    public boolean updateHistoryBtDeviceInfo(BluetoothDevice device, DeviceFlag deviceFlag, double latitude, double longitude, long updateTime) {
        HistoryBluetoothDevice historyBluetoothDevice = findHistoryBluetoothDevice(device);
        if (historyBluetoothDevice == null) return false;
        boolean isUpdate = false;
        double oldLatitude;
        double oldLongitude;
        long oldUpdateTime;
        // DEVICE_FLAG_SUB compares against the right-side GPS slot, other flags against the
        // left-side slot.
        if (deviceFlag == DeviceFlag.DEVICE_FLAG_SUB) {
            oldLatitude = historyBluetoothDevice.getRightDevLatitude();
            oldLongitude = historyBluetoothDevice.getRightDevLongitude();
            oldUpdateTime = historyBluetoothDevice.getRightDevUpdateTime();
        } else {
            oldLatitude = historyBluetoothDevice.getLeftDevLatitude();
            oldLongitude = historyBluetoothDevice.getLeftDevLongitude();
            oldUpdateTime = historyBluetoothDevice.getLeftDevUpdateTime();
        }
        // A zero latitude or longitude is treated as no position and never stored. Example:
        // latitude 0.0 with longitude 113.9 returns false and leaves the record unchanged.
        if (latitude != 0.0 && longitude != 0.0) {
            // Same position with a newer time still counts as an update, so the timestamp is
            // refreshed.
            if (latitude != oldLatitude || longitude != oldLongitude || updateTime > oldUpdateTime) {
                isUpdate = true;
                if (deviceFlag == DeviceFlag.DEVICE_FLAG_MAIN) {
                    historyBluetoothDevice.updateLeftDevGpsInfo(latitude, longitude, updateTime);
                } else {
                    historyBluetoothDevice.updateRightDevGpsInfo(latitude, longitude, updateTime);
                }
            }
        }
        if (isUpdate) {
            syncHistoryBluetoothDeviceRecord(getHistoryBtDeviceList());
        }
        return isUpdate;
    }

    public void updateHistoryByInfo(BluetoothDevice device, DeviceInfo info) {
        if (device == null || info == null) return;
        HistoryBluetoothDevice btDev = findHistoryBluetoothDevice(device);
        if (btDev != null) {
            btDev.setChipType(info.getSdkType())
                    .setVid(info.getVid())
                    .setPid(info.getPid())
                    .setUid(info.getUid())
                    .setSupportLeAudio(info.isSupportLeAudio());
            // Going through saveHistoryRecord moves this entry to the end of the history list as
            // well as persisting it.
            saveHistoryRecord(btDev);
        }
    }

    public void saveDeviceConnectWay(String address, int connectWay) {
        if (!isValidAddress(address)) return;
        connectWayMap.put(address, connectWay);
    }

    public void saveDeviceConnectWay(BluetoothDevice device, int connectWay) {
        if (device == null) return;
        saveDeviceConnectWay(device.getAddress(), connectWay);
    }

    public int getDeviceConnectWay(String address) {
        // Returns -1 for an invalid address and for an address found neither in history nor in the
        // connect-way map.
        if (!isValidAddress(address)) return -1;
        HistoryBluetoothDevice dev = findHistoryBluetoothDevice(address);
        if (dev != null) {
            int type = dev.getType();
            // Entries with chip type 12 or 3 report 0 no matter which protocol type they were
            // saved with.
            if (dev.getChipType() == 12 || dev.getChipType() == 3) {
                type = 0;
            }
            return type;
        }
        Integer value = connectWayMap.get(address);
        if (value != null) {
            return value;
        }
        return -1;
    }

    public void updateHistoryOtaAddress(String address, String otaAddress) {
        if (!isValidAddress(address) || !isValidAddress(otaAddress)) return;
        HistoryBluetoothDevice btDevice = findHistoryBluetoothDevice(address);
        if (btDevice != null) {
            // Saves only when the OTA address actually changes; a save also moves the entry to the
            // newest position.
            if (!otaAddress.equals(btDevice.getOtaAddress())) {
                btDevice.setOtaAddress(otaAddress);
                saveHistoryRecord(btDevice);
            }
        }
    }

    /**
     * 同步设备历史连接记录
     *
     * @param deviceList 要同步的设备列表
     */
    public void syncHistoryBluetoothDeviceRecord(List<HistoryBluetoothDevice> deviceList) {
        if (deviceList == null) return;
        // The caller's list is copied, so later changes to that list do not reach the stored
        // history.
        historyList.setList(new ArrayList<>(deviceList));
        saveHistoryList(historyList);
    }

    public List<HistoryBluetoothDevice> getHistoryBtDeviceList() {
        // Shallow copy: the list can be changed freely, but the entries are shared with
        // historyList.
        return new ArrayList<>(historyList.getList());
    }

    public HistoryBluetoothDevice removeHistoryBluetoothDevice() {
        // Removes the history entry for the address held under the cache key.
        return removeHistoryBluetoothDevice(getCacheBleDeviceAddr());
    }

    public HistoryBluetoothDevice removeHistoryBluetoothDevice(BluetoothDevice device) {
        if (device == null) {
            return null;
        }
        return removeHistoryBluetoothDevice(device.getAddress());
    }

    public HistoryBluetoothDevice removeHistoryBluetoothDevice(String address) {
        HistoryBluetoothDevice btDevice = findHistoryBluetoothDevice(address);
        if (btDevice == null) return null;
        List<HistoryBluetoothDevice> deviceList = getHistoryBtDeviceList();
        // Removal uses the object returned by the lookup, which is the same instance held in the
        // copied list.
        if (deviceList != null && deviceList.remove(btDevice)) {
            syncHistoryBluetoothDeviceRecord(deviceList);
        }
        return btDevice;
    }

    public void clearHistoryDeviceList() {
        PreferencesHelper.remove(context, HISTORY_KEY);
    }

    public HistoryBluetoothDevice findHistoryBluetoothDevice(BluetoothDevice btDevice) {
        if (btDevice == null) return null;
        return findHistoryBluetoothDevice(btDevice.getAddress());
    }

    /**
     * Returns the first entry whose address matches directly or through the stored pairing, or
     * whose OTA address equals the given one; null for an invalid address or no match.
     */
    public HistoryBluetoothDevice findHistoryBluetoothDevice(String btAddress) {
        if (!isValidAddress(btAddress)) return null;
        List<HistoryBluetoothDevice> deviceList = getHistoryBtDeviceList();
        for (HistoryBluetoothDevice history : deviceList) {
            if (history == null) continue;
            if (isMatchDevice(history.getAddress(), btAddress) || btAddress.equals(history.getOtaAddress())) {
                return history;
            }
        }
        return null;
    }

    /**
     * Stores the address as given, with no validity check.
     */
    public void saveBleAddress(String bleAddr) {
        PreferencesHelper.putStringValue(context, CACHE_KEY, bleAddr);
    }

    /**
     * Removes the cached device's history entry and its address pairing before clearing the cache
     * key; with no valid cached address only the key is removed.
     */
    public void removeCacheBluetoothDeviceAddr() {
        String bleAddr = getCacheBleDeviceAddr();
        if (isValidAddress(bleAddr)) {
            removeHistoryBluetoothDevice();
            removeDeviceAddr(bleAddr);
        }
        PreferencesHelper.remove(context, CACHE_KEY);
    }

    public String getCacheBleDeviceAddr() {
        return PreferencesHelper.getSharedPreferences(context).getString(CACHE_KEY, "");
    }

    public void saveCacheBleDeviceAddr(BluetoothDevice connectedDev) {
        if (connectedDev == null) return;
        if (!CommonUtil.checkHasConnectPermission(context)) return;
        String cacheAddress = connectedDev.getAddress();
        // Uses the Android device types: when the connected device is not LE-only, the cache takes
        // its mapped partner instead, provided that partner is known and is not classic-only.
        if (connectedDev.getType() != 2) {
            String mappedAddress = getDeviceAddr(connectedDev.getAddress());
            BluetoothDevice dev = BluetoothUtil.getRemoteDevice(mappedAddress);
            if (dev != null && dev.getType() != 1) {
                cacheAddress = mappedAddress;
            }
        }
        saveBleAddress(cacheAddress);
        // The SDK type is stored under the chosen cache address plus SDK_TYPE_SUFFIX, where
        // getCacheBtDeviceSdkType reads it back.
        TargetInfoResponse response = deviceStatusManager.getDeviceInfo(connectedDev);
        if (response != null) {
            saveSdkType(cacheAddress, response.getSdkType());
        }
    }

    public int getCacheBtDeviceSdkType(String btAddress) {
        if (!isValidAddress(btAddress)) return -1;
        String key = btAddress + SDK_TYPE_SUFFIX;
        // Returns -1 when no SDK type was saved for the address.
        return PreferencesHelper.getSharedPreferences(context).getInt(key, -1);
    }

    public boolean isMatchDevice(BluetoothDevice dev1, BluetoothDevice dev2) {
        if (dev1 == null || dev2 == null) return false;
        return isMatchDevice(dev1.getAddress(), dev2.getAddress());
    }

    /**
     * Two addresses match when they are equal, when one is stored against the other, or when both
     * are stored against the same third address. Example: with A saved against B, isMatchDevice(A,
     * B) is true through the first mapping check.
     */
    public boolean isMatchDevice(String addr1, String addr2) {
        if (!isValidAddress(addr1) || !isValidAddress(addr2)) return false;
        if (addr1.equals(addr2)) return true;
        String mapped1 = getDeviceAddr(addr1);
        String mapped2 = getDeviceAddr(addr2);
        if (isValidAddress(mapped1)) {
            if (mapped1.equals(addr2) || mapped1.equals(mapped2)) {
                return true;
            }
        }
        if (isValidAddress(mapped2)) {
            return mapped2.equals(addr1) || mapped2.equals(mapped1);
        }
        return false;
    }

    public void release() {
        // Clears the in-memory state and the static references; persisted pairs and history stay
        // in preferences.
        connectWayMap.clear();
        context = null;
        instance = null;
    }

    public final boolean isValidAddress(String addr) {
        return CHexConver.checkBluetoothAddress(addr);
    }

    public final void saveSdkType(String btAddress, int sdkType) {
        String key = btAddress + SDK_TYPE_SUFFIX;
        PreferencesHelper.putIntValue(context, key, sdkType);
    }

    /**
     * Empty input and input that fails to parse both yield an empty history.
     */
    public final HistoryBtDeviceList parseHistoryList(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) return new HistoryBtDeviceList();
        HistoryBtDeviceList list;
        try {
            list = gson.fromJson(jsonStr, HistoryBtDeviceList.class);
        } catch (JsonSyntaxException e) {
            list = new HistoryBtDeviceList();
        }
        return list;
    }

    public final void replaceHistoryAddress(String oldAddress, String newAddress) {
        if (!isValidAddress(oldAddress) || !isValidAddress(newAddress)) return;
        // The copy shares its entries with historyList, so changing an entry here changes the
        // in-memory history; only the first entry with the old address is changed.
        List<HistoryBluetoothDevice> deviceList = getHistoryBtDeviceList();
        if (deviceList == null || deviceList.isEmpty()) return;
        for (HistoryBluetoothDevice device : deviceList) {
            if (device == null) continue;
            if (oldAddress.equals(device.getAddress())) {
                device.setAddress(newAddress);
                break;
            }
        }
    }

    /**
     * 查询设备是否已存在
     *
     * @param deviceList 要查询的设备列表
     * @param address    蓝牙地址
     * @return 设备在列表中的索引，不存在返回-1
     */
    public int isContains(List<HistoryBluetoothDevice> deviceList, String address) {
        // Returns -1 for a null or empty list or an invalid address, as well as when nothing
        // matches.
        if (deviceList == null || deviceList.isEmpty() || !isValidAddress(address))
            return -1;
        int index = -1;
        for (int i = 0; i < deviceList.size(); i++) {
            HistoryBluetoothDevice dev = deviceList.get(i);
            if (dev == null) continue;
            //判断地址或其映射地址是否匹配
            if (isMatchDevice(address, dev.getAddress())) {
                index = i;
                break;
            }
        }
        return index;
    }

    public final String toJsonString(HistoryBtDeviceList list) {
        // Uses the list's own toString as the stored form; a null list gives the empty string,
        // which saveHistoryList skips.
        return list == null ? "" : list.toString();
    }

    @Override
    public void finalize() throws Throwable {
        connectWayMap.clear();
        super.finalize();
    }

    /**
     * Outcome of putDeviceAddr: the result code, plus the previously linked address when the code
     * is RESULT_OP_CHANGE_BLE.
     */
    public static class SaveAddrResult {
        public static final int RESULT_OP_FAILED = 0;
        public static final int RESULT_OP_SUCCESS = 1;
        public static final int RESULT_OP_CHANGE_BLE = 2;
        public int result;
        public String replaceBleAddr;

        public String getReplaceBleAddr() {
            return replaceBleAddr;
        }

        public int getResult() {
            return result;
        }

        public void setReplaceBleAddr(String replaceBleAddr) {
            this.replaceBleAddr = replaceBleAddr;
        }

        public void setResult(int result) {
            this.result = result;
        }

        @Override
        public String toString() {
            return "SaveAddrResult{" +
                    "result=" + result +
                    ", replaceBleAddr='" + replaceBleAddr + '\'' +
                    '}';
        }
    }
}
