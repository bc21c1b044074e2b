/*
 * Holds the send and receive MTU sizes for the protocol, both 530 until set. parseData takes
 * either one 16-bit value for both directions or two values, send then receive. toData always
 * writes the two-value, 4-byte form. The Parcel methods carry both ints in a fixed order.
 */
package com.jieli.bluetooth.bean.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.jieli.bluetooth.interfaces.IDataOp;
import com.jieli.bluetooth.utils.CHexConver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * MTU信息类
 */
public class ProtocolMTU implements IDataOp, Parcelable {

    /**
     * These defaults apply until parseData or a setter replaces them.
     */
    private int sendMtu = 530; //发送mtu
    private int receiveMtu = 530; //接收mtu

    public ProtocolMTU(){
    }

    public int getReceiveMtu() {
        return receiveMtu;
    }

    public int getSendMtu() {
        return sendMtu;
    }

    /**
     * 解析数据
     *
     * @param data 数据
     * @return 输入数据中生效的数据长度
     */
    @Override
    public int parseData(byte[] data) {
        // Fewer than 2 bytes leaves the current values in place and returns 0.
        if(null == data || data.length < 2) return 0;
        final ByteBuffer buffer = ByteBuffer.wrap(data);
        // Exactly 2 bytes give one shared MTU: the bytes 0x02 0x12 read big-endian as 530 for both
        // directions, and 2 is returned.
        if(data.length == 2) {
            int mtu = buffer.getShort();
            setSendMtu(mtu).setReceiveMtu(mtu);
        } else {
            // Longer input reads send first, then receive, and returns 4; bytes after the fourth
            // are ignored.
            setSendMtu(buffer.getShort()).setReceiveMtu(buffer.getShort());
        }
        return buffer.position();
    }

    public ProtocolMTU setReceiveMtu(int receiveMtu) {
        this.receiveMtu = receiveMtu;
        return this;
    }

    public ProtocolMTU setSendMtu(int sendMtu) {
        this.sendMtu = sendMtu;
        return this;
    }

    @Override
    public byte[] toData() {
        ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
        try {
            // Both values are written even when they are equal, giving the 4-byte form, which
            // parseData reads back into the same two fields.
            arrayOutputStream.write(CHexConver.int2byte2(sendMtu));
            arrayOutputStream.write(CHexConver.int2byte2(receiveMtu));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return arrayOutputStream.toByteArray();
    }

    @Override
    public String toString() {
        return "ProtocolMTU{" +
                "sendMtu=" + sendMtu +
                ", receiveMtu=" + receiveMtu +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.sendMtu);
        dest.writeInt(this.receiveMtu);
    }

    public ProtocolMTU(Parcel in) {
        this.sendMtu = in.readInt();
        this.receiveMtu = in.readInt();
    }

    public static final Creator<ProtocolMTU> CREATOR = new Creator<ProtocolMTU>() {
        @Override
        public ProtocolMTU createFromParcel(Parcel source) {
            return new ProtocolMTU(source);
        }

        @Override
        public ProtocolMTU[] newArray(int size) {
            return new ProtocolMTU[size];
        }
    };
}
