// Stand-in for the JieLi SDK's PathData (where a device file browse starts), written from its callers.
package com.jieli.filebrowse.bean;

import com.jieli.bluetooth.interfaces.IDataOp;
import com.jieli.bluetooth.utils.CHexConver;

import java.nio.ByteBuffer;

/**
 * [device handler 4][read offset 2][page size][clusters 4 each], the folder clusters from the
 * root down.
 */
public class PathData implements IDataOp {
    private int devHandler;
    private int offset;
    private int pageSize;
    private int[] clusters = new int[0];

    public int getDevHandler() {
        return devHandler;
    }

    public PathData setDevHandler(int devHandler) {
        this.devHandler = devHandler;
        return this;
    }

    public int getOffset() {
        return offset;
    }

    public PathData setOffset(int offset) {
        this.offset = offset;
        return this;
    }

    public int getPageSize() {
        return pageSize;
    }

    public PathData setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public int[] getClusters() {
        return clusters;
    }

    public PathData setClusters(int[] clusters) {
        this.clusters = clusters == null ? new int[0] : clusters;
        return this;
    }

    @Override
    public int parseData(byte[] data) {
        if (data == null || data.length < 7) return 0;
        ByteBuffer buffer = ByteBuffer.wrap(data);
        devHandler = buffer.getInt();
        offset = buffer.getShort() & 0xFFFF;
        pageSize = buffer.get() & 0xFF;
        clusters = new int[buffer.remaining() / 4];
        for (int i = 0; i < clusters.length; i++) clusters[i] = buffer.getInt();
        return buffer.position();
    }

    @Override
    public byte[] toData() {
        ByteBuffer buffer = ByteBuffer.allocate(7 + clusters.length * 4);
        buffer.put(CHexConver.intToBigBytes(devHandler)).put(CHexConver.int2byte2(offset)).put((byte) pageSize);
        for (int cluster : clusters) buffer.putInt(cluster);
        return buffer.array();
    }
}
