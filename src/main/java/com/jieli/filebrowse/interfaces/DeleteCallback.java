/*
 * Receives deletion results carrying the last deleted FileStruct, and a finish signal.
 */
package com.jieli.filebrowse.interfaces;

import com.jieli.filebrowse.bean.FileStruct;

public interface DeleteCallback {
    void onError(int code,FileStruct lastDeleteFile);
    void onSuccess(FileStruct lastDeleteFile);
    void onFinish();
}
