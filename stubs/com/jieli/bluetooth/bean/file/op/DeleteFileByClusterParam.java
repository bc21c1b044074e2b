// Stand-in for the JieLi SDK's DeleteFileByClusterParam (device files to delete, by cluster), written from its callers.
package com.jieli.bluetooth.bean.file.op;

import android.bluetooth.BluetoothDevice;

import com.jieli.filebrowse.bean.FileStruct;

public class DeleteFileByClusterParam extends DeleteFileParam {
    private final FileStruct[] files;

    public DeleteFileByClusterParam(BluetoothDevice device, FileStruct[] files) {
        super(device);
        this.files = files;
    }

    public FileStruct[] getFiles() {
        return files;
    }
}
