/*
 * Holds a device's login state and converts it to and from an LTV byte format, with Parcel support
 * for passing it between Android components. The value -1 means unset: it is the default,
 * getTypeArray and toData leave it out, and merge ignores it. parseData expects a one-byte length
 * followed by that many bytes of LTV entries, while toData writes only the entries, with no
 * leading length.
 */
package com.jieli.bluetooth.bean.auracast.state;

import android.os.Parcel;
import android.os.Parcelable;

import com.jieli.bluetooth.bean.base.LtvData;
import com.jieli.bluetooth.interfaces.IDataOp;
import com.jieli.bluetooth.utils.CHexConver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * 设备状态数据
 */
public class DeviceStateData implements IDataOp, Parcelable {

    /**
     * LTV type code for the login state entry, whose payload is a single byte.
     */
    public static final int TYPE_LOGIN_STATE = 1;


    private int loginState;

    /**
     * Starts unset (-1), so nothing is serialized until a state is assigned.
     */
    public DeviceStateData() {
        this(-1);
    }

    public DeviceStateData(int loginState) {
        this.loginState = loginState;
    }

    public DeviceStateData cloneObject() {
        return new DeviceStateData(loginState);
    }

    public int getLoginState() {
        return loginState;
    }

    /**
     * Lists the type codes that hold a value: [1] when the login state is set, otherwise an empty
     * array.
     */
    public int[] getTypeArray() {
        List<Integer> list = new ArrayList<>();
        if (loginState != -1) list.add(TYPE_LOGIN_STATE);
        int[] typeArray = new int[list.size()];
        for (int index = 0; index < typeArray.length; index++) {
            typeArray[index] = list.get(index);
        }
        return typeArray;
    }

    /**
     * Copies only a set login state from newState, so a value of -1 never wipes the current one,
     * and a null argument is ignored.
     */
    public void merge(DeviceStateData newState) {
        if (newState == null) return;
        if (newState.getLoginState() != -1 && newState.getLoginState() != loginState) {
            loginState = newState.getLoginState();
        }
    }

    @Override
    public int parseData(byte[] data) {
        if (null == data || data.length < 1) return 0;
        ByteBuffer startBuffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        int dataLen = CHexConver.byteToInt(startBuffer.get());
        // A declared length larger than the bytes after it rejects the whole buffer with 0.
        if (dataLen > startBuffer.remaining()) return 0;
        byte[] ltvTotalData = new byte[dataLen];
        ByteBuffer buffer = startBuffer.get(ltvTotalData);
        List<LtvData> ltvDataList = LtvData.parseLTVData(ltvTotalData);
        if (!ltvDataList.isEmpty()) {
            for (LtvData item : ltvDataList) {
                byte[] itemData = item.getData();
                // Entries with unknown types are skipped, and a login entry with no payload makes
                // the whole parse return 0.
                switch (item.getType()) {
                    case TYPE_LOGIN_STATE:
                        if (itemData == null || itemData.length < 1) return 0;
                        loginState = CHexConver.byteToInt(itemData[0]);
                        break;
                }
            }
        }
        // Returns the bytes consumed, which is the length byte plus the LTV block: data starting
        // with 3 and holding at least three more bytes gives 4.
        return buffer.position();
    }

    public DeviceStateData setLoginState(int loginState) {
        this.loginState = loginState;
        return this;
    }

    @Override
    public byte[] toData() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            byte[] value;
            if (loginState != -1) {
                value = new byte[1];
                value[0] = CHexConver.intToByte(loginState);
                outputStream.write(new LtvData(TYPE_LOGIN_STATE, value).toData());
            }
        } catch (IOException ignored) {
        }
        return outputStream.toByteArray();
    }

    @Override
    public String toString() {
        return "StatusInfo{" +
                "loginState=" + loginState +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must match the Parcel constructor, which reads back the same single int.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.loginState);
    }

    public DeviceStateData(Parcel in) {
        this.loginState = in.readInt();
    }

    public static final Parcelable.Creator<DeviceStateData> CREATOR = new Parcelable.Creator<DeviceStateData>() {
        @Override
        public DeviceStateData createFromParcel(Parcel source) {
            return new DeviceStateData(source);
        }

        @Override
        public DeviceStateData[] newArray(int size) {
            return new DeviceStateData[size];
        }
    };
}
