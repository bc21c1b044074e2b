/*
 * Holds the arguments of one paged folder listing, together with the file entries that arrive
 * while it runs. FileOpImpl keeps a single instance while a listing is pending. Its observer
 * appends received entries here and reads them back when reading stops or fails.
 */
package com.jieli.bluetooth.impl.rcsp.file;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.file.BrowseResult;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnFlowStateCallback;
import com.jieli.filebrowse.bean.FileStruct;
import com.jieli.filebrowse.bean.Folder;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件浏览信息参数
 */
class BrowseParam{
    /**
     * The reference is final but the list is filled by the observer and emptied by
     * clearBrowseParam, so results must copy it before the clear.
     */
    public final List<FileStruct> files = new ArrayList<>();
    public final BluetoothDevice device;
    public final Folder folder;
    /**
     * Kept as passed to listFiles; readNum also becomes the browse manager's page size.
     */
    public final int offset, readNum;
    public final OnFlowStateCallback<BrowseResult> callback;

    public BrowseParam(BluetoothDevice device, Folder folder, int offset, int readNum, OnFlowStateCallback<BrowseResult> callback) {
        this.device = device;
        this.folder = folder;
        this.offset = offset;
        this.readNum = readNum;
        this.callback = callback;
    }

    public OnFlowStateCallback<BrowseResult> getCallback() {
        return callback;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public List<FileStruct> getFiles() {
        return files;
    }

    public Folder getFolder() {
        return folder;
    }

    public int getOffset() {
        return offset;
    }

    public int getReadNum() {
        return readNum;
    }

    @Override
    public String toString() {
        return "BrowseParam{" +
                "device=" + device +
                ", folder=" + folder +
                ", offset=" + offset +
                ", readNum=" + readNum +
                ", callback=" + callback +
                '}';
    }
}
