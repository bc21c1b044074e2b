/*
 * Holds a device's vendor, product and uid numbers, each 16 bits on the wire. parseData accepts
 * two layouts: a 4-byte one with uid then pid and a fixed vendor value, and a longer one with vid,
 * pid and uid. toData always writes the 6-byte vid, pid, uid layout. The Parcel methods move the
 * three ints in one fixed order.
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
 * 产品信息类
 */
public class ProductInfo implements IDataOp, Parcelable {

    private int vid;//厂商id
    private int pid;//产品id
    private int uid;//uid

    public ProductInfo() {
    }

    public int getPid() {
        return pid;
    }

    public int getUid() {
        return uid;
    }

    public int getVid() {
        return vid;
    }

    /**
     * 解析数据
     *
     * @param data 数据
     * @return 输入数据中生效的数据长度
     */
    @Override
    public int parseData(byte[] data) {
        // Under 4 bytes nothing is parsed and 0 is returned.
        if(null == data || data.length < 4) return 0;
        final ByteBuffer buffer = ByteBuffer.wrap(data);
        // With exactly 4 bytes there is no vendor id, so vid is set to the constant 0x05d6 and the
        // two shorts are taken as uid then pid, in that order; the method then returns 4.
        if(data.length == 4) {
            setVid(0x05d6).setUid(buffer.getShort()).setPid(buffer.getShort());
        } else {
            // Any other length reads three big-endian shorts as vid, pid and uid and returns 6;
            // bytes after the sixth are ignored.
            setVid(buffer.getShort()).setPid(buffer.getShort()).setUid(buffer.getShort());
        }
        return buffer.position();
    }

    public ProductInfo setPid(int pid) {
        this.pid = pid;
        return this;
    }

    public ProductInfo setUid(int uid) {
        this.uid = uid;
        return this;
    }

    public ProductInfo setVid(int vid) {
        this.vid = vid;
        return this;
    }

    @Override
    public byte[] toData() {
        ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
        try {
            // The output is always vid, pid, uid at 2 bytes each via int2byte2, so it uses the
            // 6-byte layout even when the object was parsed from the 4-byte one.
            arrayOutputStream.write(CHexConver.int2byte2(vid));
            arrayOutputStream.write(CHexConver.int2byte2(pid));
            arrayOutputStream.write(CHexConver.int2byte2(uid));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return arrayOutputStream.toByteArray();
    }

    @Override
    public String toString() {
        return "ProductInfo{" +
                "vid=" + vid +
                ", pid=" + pid +
                ", uid=" + uid +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order matches the Parcel constructor.
        dest.writeInt(this.vid);
        dest.writeInt(this.pid);
        dest.writeInt(this.uid);
    }

    public ProductInfo(Parcel in) {
        this.vid = in.readInt();
        this.pid = in.readInt();
        this.uid = in.readInt();
    }

    public static final Creator<ProductInfo> CREATOR = new Creator<ProductInfo>() {
        @Override
        public ProductInfo createFromParcel(Parcel source) {
            return new ProductInfo(source);
        }

        @Override
        public ProductInfo[] newArray(int size) {
            return new ProductInfo[size];
        }
    };
}
