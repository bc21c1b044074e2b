/*
 * Models one Auracast broadcast source and converts it to and from a type-length-value byte stream
 * with six field types. parseData copies device bytes into the fields through the chained setters,
 * and toData writes back only the fields that hold a value, in type order. The value -1 marks an
 * unset ID, sync state or error code, and parsing, serialising and isValid all test for it. The
 * broadcast code is kept as a hex string, and equality rests on the address alone.
 */
package com.jieli.bluetooth.bean.auracast;

import android.bluetooth.BluetoothAdapter;
import android.os.Parcel;
import android.os.Parcelable;

import com.jieli.bluetooth.bean.base.LtvData;
import com.jieli.bluetooth.constant.ErrorCode;
import com.jieli.bluetooth.constant.StateCode;
import com.jieli.bluetooth.interfaces.IDataOp;
import com.jieli.bluetooth.utils.CHexConver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class AuracastBroadcast implements IDataOp, Parcelable {

    /**
     * parseData and toData must agree on these type tags and on each field's payload size.
     */
    public static final int TYPE_BROADCAST_NAME = 1;
    public static final int TYPE_BROADCAST_ID = 2;
    public static final int TYPE_PUBLIC_BROADCAST_FEATURES = 3; //公播属性
    public static final int TYPE_BROADCAST_ADDRESS = 4;
    public static final int TYPE_BROADCAST_STATE = 5;
    public static final int TYPE_BROADCAST_CODE = 6;

    private String broadcastName;
    private int broadcastID;
    private boolean isEncrypted;
    private String address;
    private int syncState;
    private int errorCode;
    private String broadcastCode;

    /**
     * ID, sync state and error code start at -1, so toData leaves them out and isValid fails until
     * real values are set.
     */
    public AuracastBroadcast() {
        broadcastID = -1;
        isEncrypted = false;
        syncState = -1;
        errorCode = -1;
    }

    /**
     * The code goes through getBroadcastCode and setBroadcastCode, so a non-null code is padded or
     * cut to 16 bytes in the copy.
     */
    public AuracastBroadcast cloneObject() {
        return new AuracastBroadcast().setBroadcastName(broadcastName)
                .setBroadcastID(broadcastID).setEncrypted(isEncrypted)
                .setAddress(address).setSyncState(syncState)
                .setErrorCode(errorCode).setBroadcastCode(getBroadcastCode());
    }

    public String getAddress() {
        return address;
    }

    public byte[] getBroadcastCode() {
        return CHexConver.hexStr2Bytes(broadcastCode);
    }

    /**
     * Decodes the stored code bytes with the platform default charset, and returns an empty string
     * when there are no bytes or decoding throws.
     */
    public String getBroadcastCodeContent() {
        byte[] code = getBroadcastCode();
        if (code == null) return "";

        try {
            return new String(code);
        } catch (Exception e) {
            return "";
        }
    }

    public int getBroadcastID() {
        return broadcastID;
    }

    public String getBroadcastName() {
        return broadcastName;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getSyncState() {
        return syncState;
    }

    public boolean isEncrypted() {
        return isEncrypted;
    }

    /**
     * True only for a sync state of exactly 2; the unset value -1 and every other state count as
     * not synced.
     */
    public boolean isSyncOk() {
        return syncState == 2;
    }

    /**
     * Needs a name of at least 4 bytes in the default charset, an ID other than -1, and an address
     * that passes Android's address-format check; any one failing makes it false.
     */
    public boolean isValid() {
        return broadcastName != null && broadcastName.getBytes().length >= 4
                && broadcastID != -1 && BluetoothAdapter.checkBluetoothAddress(address);
    }

    /**
     * Walks the entries in order, copies each known type into its field, and returns the summed
     * payload lengths of the recognised entries, without headers. For example, a 4-byte name plus
     * a 3-byte ID returns 7. Unknown types add nothing. A known entry shorter than its minimum
     * makes the call return 0, but fields set by earlier entries stay set.
     */
    @Override
    public int parseData(byte[] data) {
        if (data == null || data.length == 0) return 0;

        List<LtvData> list = LtvData.parseLTVData(data);
        if (list.isEmpty()) return 0;

        int len = 0;
        for (LtvData ltvData : list) {
            byte[] newData = ltvData.getData();
            switch (ltvData.getType()) {
                case TYPE_BROADCAST_NAME: {
                    if (newData == null || newData.length < 4) return 0;
                    // Only the first 32 bytes become the name, but len still adds the full payload
                    // length.
                    int contentLen = Math.min(newData.length, 32);
                    try {
                        String name = new String(newData, 0, contentLen);
                        setBroadcastName(name);
                        len += newData.length;
                    } catch (Exception e) {
                        return 0;
                    }
                    break;
                }
                case TYPE_BROADCAST_ID: {
                    if (newData == null || newData.length < 3) return 0;
                    ByteBuffer buffer = ByteBuffer.wrap(newData).order(ByteOrder.LITTLE_ENDIAN);
                    // The ID is 3 little-endian bytes, and the fourth slot of the array stays
                    // zero. Payload bytes after the third are ignored but still counted in len.
                    byte[] tmpData = new byte[4];
                    buffer.get(tmpData, 0, 3);
                    setBroadcastID(CHexConver.bytesLittleToInt(tmpData));
                    len += newData.length;
                    break;
                }
                case TYPE_PUBLIC_BROADCAST_FEATURES: {
                    if (newData == null || newData.length < 1) return 0;
                    ByteBuffer buffer = ByteBuffer.wrap(newData).order(ByteOrder.LITTLE_ENDIAN);
                    byte value = buffer.get();
                    // Only bit 0 of the first byte is read, and it alone sets the encrypted flag.
                    setEncrypted(CHexConver.checkBitValue(value, 0));
                    len += newData.length;
                    break;
                }
                case TYPE_BROADCAST_ADDRESS: {
                    if (newData == null || newData.length < 6) return 0;
                    ByteBuffer buffer = ByteBuffer.wrap(newData).order(ByteOrder.LITTLE_ENDIAN);
                    byte[] tmpData = new byte[6];
                    buffer.get(tmpData);
                    setAddress(CHexConver.hexDataCovetToAddress(tmpData));
                    len += newData.length;
                    break;
                }
                case TYPE_BROADCAST_STATE: {
                    if (newData == null || newData.length < 2) return 0;
                    ByteBuffer buffer = ByteBuffer.wrap(newData).order(ByteOrder.LITTLE_ENDIAN);
                    // The first byte becomes the sync state and the second the error code, each
                    // converted through byteToInt.
                    setSyncState(CHexConver.byteToInt(buffer.get()))
                            .setErrorCode(CHexConver.byteToInt(buffer.get()));
                    len += newData.length;
                    break;
                }
                case TYPE_BROADCAST_CODE: {
                    if (newData == null || newData.length < 16) return 0;
                    ByteBuffer buffer = ByteBuffer.wrap(newData).order(ByteOrder.LITTLE_ENDIAN);
                    byte[] tmpData = new byte[16];
                    buffer.get(tmpData);
                    setBroadcastCode(tmpData);
                    len += newData.length;
                    break;
                }
                default:
                    break;
            }
        }
        return len;
    }

    public AuracastBroadcast setAddress(String address) {
        this.address = address;
        return this;
    }

    /**
     * A null code stores the hex of an empty array. Any other code is copied into a 16-byte
     * buffer, padded with zeros when shorter and cut when longer; for example, 5 bytes become
     * those 5 followed by 11 zeros.
     */
    public AuracastBroadcast setBroadcastCode(byte[] code) {
        byte[] buffer;
        if (code == null) {
            buffer = new byte[0];
        } else {
            buffer = new byte[16];
            System.arraycopy(code, 0, buffer, 0, Math.min(buffer.length, code.length));
        }
        this.broadcastCode = CHexConver.byte2HexStr(buffer);
        return this;
    }

    public AuracastBroadcast setBroadcastID(int broadcastID) {
        this.broadcastID = broadcastID;
        return this;
    }

    public AuracastBroadcast setBroadcastName(String broadcastName) {
        this.broadcastName = broadcastName;
        return this;
    }

    public AuracastBroadcast setEncrypted(boolean encrypted) {
        isEncrypted = encrypted;
        return this;
    }

    public AuracastBroadcast setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public AuracastBroadcast setSyncState(int syncState) {
        this.syncState = syncState;
        return this;
    }

    @Override
    public byte[] toData() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            // The name is written in full, with no 32-byte cap, and only when it is at least 4
            // bytes.
            if (broadcastName != null && broadcastName.getBytes().length >= 4) {
                stream.write(new LtvData(TYPE_BROADCAST_NAME, broadcastName.getBytes()).toData());
            }
            if (broadcastID != -1) {
                byte[] idBytes = CHexConver.intToLittleBytes(broadcastID);
                // Keeps the first 3 bytes of the little-endian int, so only the low 24 bits of the
                // ID are sent.
                stream.write(new LtvData(TYPE_BROADCAST_ID, Arrays.copyOfRange(idBytes, 0, 3)).toData());
            }
            // The features entry is written only when the whole object passes isValid, not merely
            // when the flag is set.
            if (isValid()) {
                ByteArrayOutputStream _stream = new ByteArrayOutputStream();
                byte value = 0x00;
                value = CHexConver.setBitValue(value, 0, isEncrypted);
                _stream.write(value);
                stream.write(new LtvData(TYPE_PUBLIC_BROADCAST_FEATURES, _stream.toByteArray()).toData());
            }
            if (BluetoothAdapter.checkBluetoothAddress(address)) {
                stream.write(new LtvData(TYPE_BROADCAST_ADDRESS, CHexConver.addressCovertToByteArray(address)).toData());
            }
            if (syncState > -1) {
                ByteArrayOutputStream _stream = new ByteArrayOutputStream();
                // ByteArrayOutputStream.write(int) keeps only the low 8 bits, so the state and the
                // error code each go out as one byte.
                _stream.write(syncState);
                _stream.write(errorCode);
                stream.write(new LtvData(TYPE_BROADCAST_STATE, _stream.toByteArray()).toData());
            }
            byte[] code = getBroadcastCode();
            // Only a code of exactly 16 bytes is sent, which leaves out the empty code stored for
            // null.
            if (code != null && code.length == 16) {
                stream.write(new LtvData(TYPE_BROADCAST_CODE, code).toData());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stream.toByteArray();
    }

    @Override
    public String toString() {
        return "AuracastBroadcast{" +
                "broadcastName='" + broadcastName + '\'' +
                ", broadcastID=" + broadcastID +
                ", isEncrypted=" + isEncrypted +
                ", address='" + address + '\'' +
                ", syncState=" + StateCode.printSyncState(syncState) +
                ", errorCode=" + errorCode +
                ", \nbroadcastCode=" + broadcastCode +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.broadcastName);
        dest.writeInt(this.broadcastID);
        dest.writeByte(this.isEncrypted ? (byte) 1 : (byte) 0);
        dest.writeString(this.address);
        dest.writeInt(this.syncState);
        dest.writeInt(this.errorCode);
        dest.writeString(this.broadcastCode);
    }

    public AuracastBroadcast(Parcel in) {
        this.broadcastName = in.readString();
        this.broadcastID = in.readInt();
        this.isEncrypted = in.readByte() != 0;
        this.address = in.readString();
        this.syncState = in.readInt();
        this.errorCode = in.readInt();
        this.broadcastCode = in.readString();
    }

    public static final Creator<AuracastBroadcast> CREATOR = new Creator<AuracastBroadcast>() {
        @Override
        public AuracastBroadcast createFromParcel(Parcel source) {
            return new AuracastBroadcast(source);
        }

        @Override
        public AuracastBroadcast[] newArray(int size) {
            return new AuracastBroadcast[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        // Compares only the address, as hashCode does. Two objects with the same address but
        // different names or IDs are equal, and so are two with null addresses.
        if (o == null || getClass() != o.getClass()) return false;
        AuracastBroadcast broadcast = (AuracastBroadcast) o;
        return Objects.equals(address, broadcast.address);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(address);
    }

    // Maps a device-side sync error code to the SDK error code
    public static int syncError2SdkError(int syncError) {
        // Code 5 and every value not listed, negatives included, map to the generic sync-failure
        // error; 0 passes through as 0.
        switch (syncError) {
            case 0:
                return 0;
            case 1:
                return ErrorCode.SUB_ERR_BROADCAST_NAME;
            case 2:
                return ErrorCode.SUB_ERR_BROADCAST_ADDRESS;
            case 3:
                return ErrorCode.SUB_ERR_BROADCAST_ID;
            case 4:
                return ErrorCode.SUB_ERR_BAD_CODE;
            case 6:
                return ErrorCode.SUB_ERR_SYNC_TIMEOUT;
            case 7:
                return ErrorCode.SUB_ERR_PA_NOT_SYNC;
            default:
                return ErrorCode.SUB_ERR_SYNC_FAILED;
        }
    }
}
