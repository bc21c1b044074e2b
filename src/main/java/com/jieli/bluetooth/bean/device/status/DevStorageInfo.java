/*
 * Decodes a device's storage status packet into a list of SDCardBean entries plus a reuse-mode
 * flag, and encodes and parcels that state. parseData picks a layout by the first byte. 0xFF
 * selects the newer versioned LTV layout, and any other value is read as the older bitmask layout.
 * Both paths clear and refill the shared storageStates list and may set isDeviceReuse. toData only
 * emits the older layout, whichever layout was parsed, and the Parcel form carries the list and
 * reuse flag but not version.
 */
package com.jieli.bluetooth.bean.device.status;

import android.os.Parcel;
import android.os.Parcelable;

import com.jieli.bluetooth.bean.base.LtvData;
import com.jieli.bluetooth.interfaces.IDataOp;
import com.jieli.bluetooth.utils.CHexConver;
import com.jieli.filebrowse.FileBrowseUtil;
import com.jieli.filebrowse.bean.SDCardBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * @ClassName: DevStorageInfo
 * @Description: 设备存储状态信息
 */
public class DevStorageInfo implements IDataOp, Parcelable {
    /**
     * LTV type ids recognised inside a version 0 new-protocol payload; entries of any other type
     * are skipped.
     */
    private final static int TYPE_STORAGE_INFO = 1;
    private final static int TYPE_REUSE_STORAGE = 2;

    /**
     * Second byte of a new-protocol packet; parsing an old-protocol packet leaves it at its
     * previous value.
     */
    private int version;

    /**
     * Final but mutable: the parsers clear and refill it in place, and the two-argument
     * constructor stores the caller's list itself, so that list sees those changes.
     */
    private final List<SDCardBean> storageStates;

    private boolean isDeviceReuse;//是否为复用模式

    public DevStorageInfo() {
        this(new ArrayList<>(), false);
    }

    /**
     * Reads flag 0xFF and then a version byte, and returns the bytes consumed, or 0 if the flag is
     * absent. Only version 0 content is decoded, yet any packet that has bytes after the version
     * byte reports its full length as consumed.
     */
    private int parseNewStorageInfo(byte[] data) {
        if (data == null || data.length < Byte.BYTES) return 0;
        ByteBuffer buffer = ByteBuffer.wrap(data);
        byte flag = buffer.get();
        if (flag != (byte) 0xFF) return 0;// new protocol
        // Cleared before the version is checked, so a packet holding only 0xFF leaves an empty
        // list.
        storageStates.clear();
        if (!buffer.hasRemaining()) return buffer.position();
        version = CHexConver.byteToInt(buffer.get());
        if (!buffer.hasRemaining()) return buffer.position();
        if (version == 0) {
            byte[] protocolBuf = new byte[buffer.remaining()];
            buffer.get(protocolBuf);
            parseNewStorageInfoByV0(protocolBuf);
        }
        return data.length;
    }

    private void parseNewStorageInfoByV0(byte[] data) {
        List<LtvData> ltvDataList = LtvData.parseLTVData(data);
        for (LtvData ltvData : ltvDataList) {
            byte[] contentData = ltvData.getData();
            if (contentData == null || contentData.length == 0) continue;
            int ltvDataType = ltvData.getType();
            switch (ltvDataType) {
                case TYPE_STORAGE_INFO:{
                    int len;
                    // Each pass hands the item parser all remaining bytes and advances by what it
                    // consumed. For example, 8 bytes holding an online item with a handler (6
                    // bytes) and then an offline item (2 bytes) end with i = 8.
                    for (int i = 0; i < contentData.length; i = i + len) {
                        len = contentData.length - i;
                        byte[] itemData = new byte[len];
                        System.arraycopy(contentData, i, itemData, 0, len);
                        len = parseNewStorageState(itemData, storageStates);
                        // A trailing single byte returns 0, and breaking here stops i from never
                        // advancing.
                        if (len <= 0) break;
                    }
                }break;
                case TYPE_REUSE_STORAGE:{
                    // Only the first content byte is read; value 1 means reuse mode.
                    isDeviceReuse = CHexConver.byteToInt(contentData[0]) == 1;
                }break;
            }
        }
    }

    /**
     * Item layout: an online byte (1 = online), an index byte, then a 4-byte big-endian handler,
     * read only when the item is online and at least 4 bytes remain. Returns 2 or 6, or 0 when
     * fewer than 2 bytes are given.
     */
    private int parseNewStorageState(byte[] data, List<SDCardBean> list) {
        if (data == null || data.length < Byte.BYTES * 2) return 0;
        if (list == null) return 0;
        ByteBuffer buffer = ByteBuffer.wrap(data);
        boolean isOnline = CHexConver.byteToInt(buffer.get()) == 1;
        int index = CHexConver.byteToInt(buffer.get());
        SDCardBean sdCardBean = new SDCardBean().setIndex(index).setType(getStorageType(index)).setName(FileBrowseUtil.getDevName(index)).setOnline(isOnline);
        if (isOnline && buffer.remaining() >= Integer.BYTES) {
            sdCardBean.setDevHandler(buffer.getInt());
        }
        list.add(sdCardBean);
        return buffer.position();
    }

    /**
     * Old layout: byte 0 is an online bitmask for indices 0 to 5, followed by 4-byte handlers for
     * each index except 4, then an optional reuse byte. A full packet is 1 + 5*4 + 1 = 22 bytes
     * and returns 22. If a handler does not fit, the loop stops after adding that index's bean, so
     * later indices get no bean; a 1-byte packet yields only index 0.
     */
    private int parseOldStorageInfo(byte[] data) {
        if (data == null || data.length < 1) return 0;
        byte disks = data[0];
        if (disks == (byte) 0xFF) return 0;// new protocol;
        storageStates.clear();
        int offset = Byte.BYTES;
        SDCardBean sdCard;
        for (int i = 0; i < 6; i++) {
            boolean isOnline = CHexConver.checkBitValue(disks, i);
            sdCard = new SDCardBean().setIndex(i).setType(getStorageType(i)).setName(FileBrowseUtil.getDevName(i)).setOnline(isOnline);
            storageStates.add(sdCard);
            // index 4 carries no device handler
            if (i == 4) continue;
            if (offset + (Integer.BYTES) > data.length) break;
            sdCard.setDevHandler(CHexConver.bytesToInt(data, offset, Integer.BYTES));
            offset += Integer.BYTES;
        }
        // Any byte after the handlers is the reuse flag; if there is none, isDeviceReuse keeps its
        // previous value.
        if (offset < data.length) {
            isDeviceReuse = CHexConver.byteToInt(data[offset]) == 1;
            offset += Byte.BYTES;
        }
        return offset;
    }

    // maps a storage index to its storage type
    private int getStorageType(int index) {
        // Indices outside 0 to 6 keep this default of 4.
        int type = 4;
        switch (index) {
            case 0: {
                type = 1;
            }
            break;
            case 1:
            case 2: {
                type = 0;
            }
            break;
            case 4: {
                type = 3;
            }
            break;
            case 3:
            case 5:
            case 6: {
                type = 2;
            }
            break;
        }
        return type;
    }

    /**
     * Returns a copy, so callers cannot change the parsed list through it.
     */
    public List<SDCardBean> getStorageStates() {
        return new ArrayList<>(storageStates);
    }

    public boolean isDeviceReuse() {
        return isDeviceReuse;
    }

    @Override
    public int parseData(byte[] data) {
        if (data == null || data.length < 1) return 0;
        // Only the first byte chooses the parser; each returns the bytes consumed, or 0 when
        // nothing was parsed.
        if (CHexConver.byteToInt(data[0]) == 0xFF) {// new protocol
            return parseNewStorageInfo(data);
        } else {
            return parseOldStorageInfo(data);
        }
    }

    @Override
    public byte[] toData() {
        // Rebuilds the old layout from the list: one bitmask byte with a bit per bean index, then
        // each bean's handler in list order skipping index 4, then the reuse byte. Offline beans
        // still contribute a handler.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
        byte online = 0, type;
        try {
            for (SDCardBean bean : storageStates) {
                type = (byte) bean.getIndex();
                online = (byte) CHexConver.setBitValue(online, type, bean.isOnline());
                if (bean.getIndex() != 4) {
                    baos1.write(CHexConver.intToBigBytes(bean.getDevHandler()));
                }
            }
            baos.write(online);
            baos.write(baos1.toByteArray());
            baos.write(isDeviceReuse ? 0x01 : 0x00);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return baos.toByteArray();
    }

    @Override
    public String toString() {
        return "StorageInfo{" +
                "version=" + version +
                ", storageStates=" + storageStates +
                ", isDeviceReuse=" + isDeviceReuse +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor: list first, then the reuse byte.
        dest.writeTypedList(storageStates);
        dest.writeByte((byte) (isDeviceReuse ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DevStorageInfo> CREATOR = new Creator<DevStorageInfo>() {
        @Override
        public DevStorageInfo createFromParcel(Parcel in) {
            return new DevStorageInfo(in);
        }

        @Override
        public DevStorageInfo[] newArray(int size) {
            return new DevStorageInfo[size];
        }
    };

    public DevStorageInfo(List<SDCardBean> storageStates, boolean isDeviceReuse) {
        this.storageStates = storageStates;
        this.isDeviceReuse = isDeviceReuse;
    }

    public DevStorageInfo(Parcel in) {
        // Reads fields in writeToParcel order; version is not carried, so it stays 0.
        this.storageStates = Objects.requireNonNull(in.createTypedArrayList(SDCardBean.CREATOR));
        this.isDeviceReuse = in.readByte() != 0;
    }

}
