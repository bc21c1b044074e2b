/*
 * Holds one remembered Bluetooth device record: its name, connection type, several addresses,
 * advertising identifiers and the last position and time stored for a left and a right device.
 * Each setter returns this, so cloneObject and callers can chain them. The meaning of the two main
 * addresses depends on type. For type 1 or 2 the address field is the classic address and the BLE
 * address comes from mappedAddress; for other types the roles swap. In both cases
 * DeviceAddrManager is the fallback lookup. equals and hashCode both go through getMac, and
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.jieli.bluetooth.bean.history;

import android.os.Parcel;
import android.os.Parcelable;

import com.jieli.bluetooth.tool.DeviceAddrManager;
import com.jieli.bluetooth.utils.CHexConver;

import java.util.Objects;

/**
 * 历史蓝牙记录
 */
public class HistoryBluetoothDevice implements Parcelable {

    private String name; //蓝牙名
    /**
     * Types 1 and 2 make address the classic address; 2 alone means GATT over BR/EDR, as
     * isConnectGattOverBrEdr shows.
     */
    private int type; //连接方式
    private String address; //连接地址
    /**
     * Counterpart of address: the BLE address when type is 1 or 2, the classic address otherwise;
     * when it fails the address check, the getters look the address up through DeviceAddrManager
     * instead.
     */
    private String mappedAddress; //映射地址
    private String otaAddress; //OTA地址
    private int chipType; //芯片类型
    private int deviceType; //设备类型
    private int advVersion; //广播版本号
    private int vid; //广播VID
    private int uid; //广播UID
    private int pid; //广播PID
    private boolean isSupportLeAudio; //是否支持LE Audio

    /**
     * Left device position and time, replaced together by updateLeftDevGpsInfo; zero in an
     * instance built with the no-argument constructor.
     */
    private double leftDevLatitude;
    private double leftDevLongitude;
    private long leftDevUpdateTime;

    /**
     * Right device position and time, replaced together by updateRightDevGpsInfo.
     */
    private double rightDevLatitude;
    private double rightDevLongitude;
    private long rightDevUpdateTime;

    /**
     * Only deviceType and advVersion start at -1; the other numbers stay 0 and the strings null,
     * so -1 in these two means no setter assigned them.
     */
    public HistoryBluetoothDevice() {
        deviceType = -1;
        advVersion = -1;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing either side alone
     * shifts every later read. A null address read here throws NullPointerException, so a
     * parcelled record must carry an address.
     */
    public HistoryBluetoothDevice(Parcel in) {
        name = in.readString();
        type = in.readInt();
        address = Objects.requireNonNull(in.readString());
        mappedAddress = in.readString();
        otaAddress = in.readString();
        chipType = in.readInt();
        deviceType = in.readInt();
        advVersion = in.readInt();
        vid = in.readInt();
        uid = in.readInt();
        pid = in.readInt();
        isSupportLeAudio = in.readByte() == (byte) 1;
        leftDevLatitude = in.readDouble();
        leftDevLongitude = in.readDouble();
        leftDevUpdateTime = in.readLong();
        rightDevLatitude = in.readDouble();
        rightDevLongitude = in.readDouble();
        rightDevUpdateTime = in.readLong();
    }

    /**
     * Key for equals and hashCode: the classic address when it passes
     * CHexConver.checkBluetoothAddress, otherwise the raw address field. For example, type 0 with
     * a valid mappedAddress yields mappedAddress, while type 1 with a valid address yields
     * address.
     */
    private String getMac() {
        String classicBluetoothAddress = getClassicAddress();
        if (!CHexConver.checkBluetoothAddress(classicBluetoothAddress)) {
            classicBluetoothAddress = this.address;
        }
        return classicBluetoothAddress;
    }

    /**
     * Builds a new instance by chaining setters, so numbers are copied and string references
     * shared; later setter calls on one instance do not change the other.
     */
    public HistoryBluetoothDevice cloneObject() {
        return new HistoryBluetoothDevice()
                .setName(name)
                .setType(type)
                .setAddress(address)
                .setMappedAddress(mappedAddress)
                .setOtaAddress(otaAddress)
                .setChipType(chipType)
                .setDeviceType(deviceType)
                .setAdvVersion(advVersion)
                .setVid(vid)
                .setUid(uid)
                .setPid(pid)
                .setSupportLeAudio(isSupportLeAudio)
                .updateLeftDevGpsInfo(leftDevLatitude, leftDevLongitude, leftDevUpdateTime)
                .updateRightDevGpsInfo(rightDevLatitude, rightDevLongitude, rightDevUpdateTime);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (!(obj instanceof HistoryBluetoothDevice)) return false;
        HistoryBluetoothDevice device = (HistoryBluetoothDevice) obj;
        // Compares only the getMac results, so records that differ in name, type or position still
        // count as equal; hashCode uses the same key so hashed collections agree with equals.
        return device.getMac().equals(getMac());
    }

    public String getAddress() {
        return address;
    }

    public int getAdvVersion() {
        return advVersion;
    }

    /**
     * 获取设备BLE地址
     *
     * @return 设备BLE地址
     */
    public String getBleAddress() {
        String ble;
        // For types 1 and 2, address holds the classic address, so the BLE address has to come
        // from mappedAddress; other types store the BLE address directly.
        if (type != 1 && type != 2) {
            ble = address;
        } else {
            ble = mappedAddress;
            // If the mapped address is invalid, the lookup falls back to DeviceAddrManager, keyed
            // by address; when the manager is not initialised the method returns null, so callers
            // must handle null.
            if (!CHexConver.checkBluetoothAddress(ble)) {
                if (!DeviceAddrManager.isInit()) {
                    return null;
                }
                ble = DeviceAddrManager.getInstance().getDeviceAddr(address);
            }
        }
        return ble;
    }

    public int getChipType() {
        return chipType;
    }

    /**
     * 获取设备经典蓝牙地址
     *
     * @return 设备经典蓝牙地址
     */
    public String getClassicAddress() {
        String br;
        // Mirror of getBleAddress: for types other than 1 and 2 the classic address is the mapped
        // one. It is resolved through DeviceAddrManager when invalid, and null is returned if the
        // manager is not initialised.
        if (type != 1 && type != 2) {
            br = mappedAddress;
            if (!CHexConver.checkBluetoothAddress(br)) {
                if (!DeviceAddrManager.isInit()) {
                    return null;
                }
                br = DeviceAddrManager.getInstance().getDeviceAddr(address);
            }
        } else {
            br = address;
        }
        return br;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public double getLeftDevLatitude() {
        return leftDevLatitude;
    }

    public double getLeftDevLongitude() {
        return leftDevLongitude;
    }

    public long getLeftDevUpdateTime() {
        return leftDevUpdateTime;
    }

    public String getMappedAddress() {
        return mappedAddress;
    }

    public String getName() {
        return name;
    }

    public String getOtaAddress() {
        return otaAddress;
    }

    public int getPid() {
        return pid;
    }

    public double getRightDevLatitude() {
        return rightDevLatitude;
    }

    public double getRightDevLongitude() {
        return rightDevLongitude;
    }

    public long getRightDevUpdateTime() {
        return rightDevUpdateTime;
    }

    public int getType() {
        return type;
    }

    public int getUid() {
        return uid;
    }

    public int getVid() {
        return vid;
    }

    @Override
    public int hashCode() {
        return getMac().hashCode();
    }

    /**
     * 是否经典蓝牙连接GATT over BR\EDR
     *
     * @return true: 经典蓝牙连接GATT over BR\EDR; false: 其他方式.
     */
    public boolean isConnectGattOverBrEdr() {
        return type == 2;
    }

    public boolean isSupportLeAudio() {
        return isSupportLeAudio;
    }

    public HistoryBluetoothDevice setAddress(String address) {
        this.address = address;
        return this;
    }

    public HistoryBluetoothDevice setAdvVersion(int advVersion) {
        this.advVersion = advVersion;
        return this;
    }

    public HistoryBluetoothDevice setChipType(int chipType) {
        this.chipType = chipType;
        return this;
    }

    public HistoryBluetoothDevice setDeviceType(int deviceType) {
        this.deviceType = deviceType;
        return this;
    }

    public HistoryBluetoothDevice setMappedAddress(String mappedAddress) {
        this.mappedAddress = mappedAddress;
        return this;
    }

    public HistoryBluetoothDevice setName(String name) {
        this.name = name;
        return this;
    }

    public HistoryBluetoothDevice setOtaAddress(String otaAddress) {
        this.otaAddress = otaAddress;
        return this;
    }

    public HistoryBluetoothDevice setPid(int pid) {
        this.pid = pid;
        return this;
    }

    public HistoryBluetoothDevice setSupportLeAudio(boolean supportLeAudio) {
        isSupportLeAudio = supportLeAudio;
        return this;
    }

    public HistoryBluetoothDevice setType(int type) {
        this.type = type;
        return this;
    }

    public HistoryBluetoothDevice setUid(int uid) {
        this.uid = uid;
        return this;
    }

    public HistoryBluetoothDevice setVid(int vid) {
        this.vid = vid;
        return this;
    }

    @Override
    public String toString() {
        // Serialises every field, including the position data, to JSON through the shared Gson
        // instance in DeviceAddrManager.
        return DeviceAddrManager.gson.toJson(this);
    }

    /**
     * Replaces latitude, longitude and time as one group and returns this, so cloneObject can
     * chain it.
     */
    public HistoryBluetoothDevice updateLeftDevGpsInfo(double latitude, double longitude, long updateTime) {
        this.leftDevLatitude = latitude;
        this.leftDevLongitude = longitude;
        this.leftDevUpdateTime = updateTime;
        return this;
    }

    public HistoryBluetoothDevice updateRightDevGpsInfo(double latitude, double longitude, long updateTime) {
        this.rightDevLatitude = latitude;
        this.rightDevLongitude = longitude;
        this.rightDevUpdateTime = updateTime;
        return this;
    }

    public static final Creator<HistoryBluetoothDevice> CREATOR = new Creator<HistoryBluetoothDevice>() {
        @Override
        public HistoryBluetoothDevice createFromParcel(Parcel in) {
            return new HistoryBluetoothDevice(in);
        }

        @Override
        public HistoryBluetoothDevice[] newArray(int size) {
            return new HistoryBluetoothDevice[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeString(address);
        dest.writeString(mappedAddress);
        dest.writeString(otaAddress);
        dest.writeInt(chipType);
        dest.writeInt(deviceType);
        dest.writeInt(advVersion);
        dest.writeInt(vid);
        dest.writeInt(uid);
        dest.writeInt(pid);
        // The boolean travels as one byte, 1 for true and 0 for false, matching the == 1 test in
        // the Parcel constructor.
        dest.writeByte(isSupportLeAudio ? (byte) 1 : 0);
        dest.writeDouble(leftDevLatitude);
        dest.writeDouble(leftDevLongitude);
        dest.writeLong(leftDevUpdateTime);
        dest.writeDouble(rightDevLatitude);
        dest.writeDouble(rightDevLongitude);
        dest.writeLong(rightDevUpdateTime);
    }
}
