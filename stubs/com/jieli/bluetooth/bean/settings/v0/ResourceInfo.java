// Stand-in for the JieLi SDK's ResourceInfo (a charging case resource file), written from its callers.
package com.jieli.bluetooth.bean.settings.v0;

import com.jieli.bluetooth.utils.CHexConver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class ResourceInfo {
    private final int devHandle;
    private final int cluster;
    private short crc;
    private final String filePath;

    public ResourceInfo(int devHandle, String filePath) {
        this(devHandle, 0, (short) 0, filePath);
    }

    public ResourceInfo(int devHandle, int cluster, short crc, String filePath) {
        this.devHandle = devHandle;
        this.cluster = cluster;
        this.crc = crc;
        this.filePath = filePath;
    }

    /** [devHandle 4][cluster 4][crc 2][path] */
    public static ResourceInfo parse(byte[] data) {
        if (data == null || data.length < 10) return null;
        String path = new String(data, 10, data.length - 10, StandardCharsets.UTF_8);
        return new ResourceInfo(CHexConver.bytesToInt(data, 0, 4), CHexConver.bytesToInt(data, 4, 4),
                CHexConver.bytesToShort(data, 8), path);
    }

    public byte[] toData() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(CHexConver.intToBigBytes(devHandle), 0, 4);
        out.write(CHexConver.intToBigBytes(cluster), 0, 4);
        out.write(CHexConver.shortToBigBytes(crc), 0, 2);
        byte[] path = filePath == null ? new byte[0] : filePath.getBytes(StandardCharsets.UTF_8);
        out.write(path, 0, path.length);
        return out.toByteArray();
    }

    public int getDevHandle() {
        return devHandle;
    }

    public int getCluster() {
        return cluster;
    }

    public short getCrc() {
        return crc;
    }

    public void setCrc(short crc) {
        this.crc = crc;
    }

    public String getFilePath() {
        return filePath;
    }

    /** The last part of the path. */
    public String getFilename() {
        if (filePath == null) return null;
        int index = filePath.lastIndexOf('/');
        return index < 0 ? filePath : filePath.substring(index + 1);
    }

    @Override
    public String toString() {
        return "ResourceInfo{devHandle=" + devHandle + ", cluster=" + cluster + ", crc=" + crc + ", filePath='" + filePath + "'}";
    }
}
