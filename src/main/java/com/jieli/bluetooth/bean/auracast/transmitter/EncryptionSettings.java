/*
 * Holds an on/off encryption flag and a broadcast code, and serializes them as one flag byte
 * optionally followed by the 16-byte code. The code array is fixed at construction, and parseData
 * overwrites its contents in place. Callers holding the array from getBroadcastCode therefore see
 * those changes.
 */
package com.jieli.bluetooth.bean.auracast.transmitter;

import android.os.Parcel;
import android.os.Parcelable;

import com.jieli.bluetooth.interfaces.IDataOp;
import com.jieli.bluetooth.utils.CHexConver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Objects;

/**
 * 加密设置
 */
public class EncryptionSettings implements IDataOp, Parcelable {

    private boolean isEnable;
    /**
     * Normally 16 bytes long; only the Parcel constructor can give it another length.
     */
    private final byte[] broadcastCode;

    public EncryptionSettings() {
        this(false, new byte[16]);
    }

    /**
     * Copies at most 16 bytes into a new 16-byte array: a 4-byte code becomes those 4 bytes plus
     * 12 zeros, and a 20-byte code loses its last 4. A null code throws NullPointerException.
     */
    public EncryptionSettings(boolean enable, byte[] broadcastCode) {
        isEnable = enable;
        byte[] temp = new byte[16];
        System.arraycopy(broadcastCode, 0, temp, 0, Math.min(broadcastCode.length, 16));
        this.broadcastCode = temp;
    }

    public byte[] getBroadcastCode() {
        return broadcastCode;
    }

    public boolean isEnable() {
        return isEnable;
    }

    /**
     * True when the code is not 16 bytes long or every byte is zero; toData leaves such a code
     * out.
     */
    public boolean isInValidBroadcastCode() {
        return broadcastCode.length != 16 || Arrays.equals(broadcastCode, new byte[16]);
    }

    @Override
    public int parseData(byte[] data) {
        if (null == data || data.length < 1) return 0;
        ByteBuffer startBuffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        // Only a flag byte equal to 1 enables encryption; any other value disables it.
        isEnable = CHexConver.byteToInt(startBuffer.get()) == 1;
        ByteBuffer buffer = startBuffer;
        // The code is read only when at least 16 bytes follow the flag, giving a result of 17.
        // Otherwise the previous code stays and the result is 1.
        if (buffer.remaining() >= 16) {
            buffer = startBuffer.get(broadcastCode);
        }
        return buffer.position();
    }

    @Override
    public byte[] toData() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            outputStream.write(isEnable ? 1 : 0);
            if (!isInValidBroadcastCode()) {
                outputStream.write(broadcastCode);
            }
        } catch (IOException ignored) {
        }
        return outputStream.toByteArray();
    }

    @Override
    public String toString() {
        return "EncryptionSettings{" +
                "isEnable=" + isEnable +
                ", broadcastCode=" + CHexConver.byte2HexStr(broadcastCode) +
                '}';
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isEnable ? 1 : 0));
        dest.writeByteArray(this.broadcastCode);
    }

    /**
     * Reads fields in the order writeToParcel writes them; a null byte array throws
     * NullPointerException.
     */
    public EncryptionSettings(Parcel in) {
        this.isEnable = in.readByte() != 0;
        this.broadcastCode = Objects.requireNonNull(in.createByteArray());
    }

    public static final Parcelable.Creator<EncryptionSettings> CREATOR = new Parcelable.Creator<EncryptionSettings>() {
        @Override
        public EncryptionSettings createFromParcel(Parcel source) {
            return new EncryptionSettings(source);
        }

        @Override
        public EncryptionSettings[] newArray(int size) {
            return new EncryptionSettings[size];
        }
    };
}
