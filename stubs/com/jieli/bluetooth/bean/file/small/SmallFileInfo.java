// Stand-in for the JieLi SDK's SmallFileInfo (one small file of the device), written from its callers.
package com.jieli.bluetooth.bean.file.small;

import com.jieli.bluetooth.utils.CHexConver;

import java.util.ArrayList;
import java.util.List;

/**
 * Listed as [id 2][size 4] per file.
 */
public class SmallFileInfo {
    private static final int LENGTH = 6;
    private final int type;
    private final int version;
    private final int id;
    private final int size;

    public SmallFileInfo(int type, int version, int id, int size) {
        this.type = type;
        this.version = version;
        this.id = id;
        this.size = size;
    }

    public static List<SmallFileInfo> parseSmallFileInfoList(int type, int version, byte[] data) {
        List<SmallFileInfo> list = new ArrayList<>();
        for (int i = 0; data != null && i + LENGTH <= data.length; i += LENGTH) {
            list.add(new SmallFileInfo(type, version, CHexConver.bytesToInt(data, i, 2), CHexConver.bytesToInt(data, i + 2, 4)));
        }
        return list;
    }

    public byte[] toData() {
        byte[] data = new byte[LENGTH];
        System.arraycopy(CHexConver.int2byte2(id), 0, data, 0, 2);
        System.arraycopy(CHexConver.intToBigBytes(size), 0, data, 2, 4);
        return data;
    }

    public int getType() {
        return type;
    }

    public int getVersion() {
        return version;
    }

    public int getId() {
        return id;
    }

    public int getSize() {
        return size;
    }
}
