// Stand-in for the JieLi SDK's IFileOp (device file operations), written from FileOpImpl, its implementation.
package com.jieli.bluetooth.interfaces.rcsp;

import android.bluetooth.BluetoothDevice;
import com.jieli.bluetooth.bean.file.BrowseResult;
import com.jieli.bluetooth.bean.file.op.CreateFileParam;
import com.jieli.bluetooth.bean.file.op.DeleteFileParam;
import com.jieli.bluetooth.bean.file.op.ReadFileParam;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnFlowStateCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnTaskStateListener;
import com.jieli.filebrowse.bean.Folder;
import com.jieli.filebrowse.bean.RegFile;
import com.jieli.filebrowse.bean.SDCardBean;
import com.jieli.filebrowse.interfaces.DeleteCallback;
import java.util.List;

public interface IFileOp {

    void cancelBigFileTransfer(BluetoothDevice device, int taskId, OnRcspActionCallback<Boolean> callback);

    void createBigFile(CreateFileParam createFileParam, OnTaskStateListener listener);

    void deleteFile(DeleteFileParam params, DeleteCallback callback);

    void destroy();

    void formatStorage(SDCardBean common, OnFlowStateCallback<Integer> callback);

    Folder getCurrentFolder(SDCardBean common);

    List<SDCardBean> getOnlineStorage();

    boolean isFileOperating(BluetoothDevice device);

    boolean isFileTransferring(BluetoothDevice device);

    void listFiles(BluetoothDevice device, Folder folder, int offset, int num, OnFlowStateCallback<BrowseResult> callback);

    void playMusic(BluetoothDevice device, RegFile regFile, OnRcspActionCallback<Boolean> callback);

    void readBigFile(ReadFileParam readFileParam, OnTaskStateListener listener);
}
