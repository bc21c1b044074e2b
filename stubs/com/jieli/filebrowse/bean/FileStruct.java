// Stand-in for the JieLi SDK's FileStruct (one entry of a device folder listing), written from its callers.
package com.jieli.filebrowse.bean;

public class FileStruct {
    private boolean file;
    private boolean unicode;
    private int cluster;
    private int fileNum;
    private String name;
    private byte devIndex;

    public FileStruct() {
    }

    public FileStruct(boolean file, boolean unicode, int cluster, int fileNum, String name, byte devIndex) {
        this.file = file;
        this.unicode = unicode;
        this.cluster = cluster;
        this.fileNum = fileNum;
        this.name = name;
        this.devIndex = devIndex;
    }

    public boolean isFile() {
        return file;
    }

    public boolean isUnicode() {
        return unicode;
    }

    public int getCluster() {
        return cluster;
    }

    public int getFileNum() {
        return fileNum;
    }

    public String getName() {
        return name;
    }

    public byte getDevIndex() {
        return devIndex;
    }

    @Override
    public String toString() {
        return "FileStruct{file=" + file + ", cluster=" + cluster + ", fileNum=" + fileNum + ", name='" + name + "', devIndex=" + devIndex + '}';
    }
}
