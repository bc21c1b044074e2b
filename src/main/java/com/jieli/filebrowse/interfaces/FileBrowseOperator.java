/*
 * Commands sent to a device (path data requests, file deletion and device formatting), each
 * answering through an OperatCallback.
 */
package com.jieli.filebrowse.interfaces;

import com.jieli.filebrowse.bean.PathData;

public interface FileBrowseOperator {

    boolean dataHasPacket();

    void sendPathDataCmd(PathData pathData, byte[] data, OperatCallback operatCallback);

    void deleteFile(int devHandler, byte fileType, int kind, boolean queryFolder, OperatCallback operatCallback);

    void formatDevice(int devHandler, OperatCallback operatCallback);
}
