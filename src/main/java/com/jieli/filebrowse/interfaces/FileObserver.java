/*
 * Receives browsing events: device list changes, received file lists, a show flag, and the start,
 * failure or stop of a file read.
 */
package com.jieli.filebrowse.interfaces;

import com.jieli.filebrowse.bean.FileStruct;
import com.jieli.filebrowse.bean.SDCardBean;

import java.util.List;

public interface FileObserver {
    void onSdCardStatusChange(List<SDCardBean> devs);

    void onFileReceiver(List<FileStruct> fileStruct);

    void OnFlayCallback(boolean isShow);

    void onFileReadStart();

    void onFileReadFailed(int errCode);

    void onFileReadStop(boolean isSuccess);
     }
