/*
 * Implements file operations for the connected device on top of the file-browse manager and the
 * RCSP task classes. Folder listing, music playback and formatting go through the browse manager.
 * Its observer callbacks complete the pending listing or playback held in browseParam and
 * musicCallback. Large-file create, read and delete each run as a task in the single task field. A
 * listing, a playback or a task is refused with an in-progress error while one of the same kind is
 * still pending. Errors are logged and then passed to the callback with a message derived from the
 * code. destroy cancels the task, drops pending state, unregisters the observer and clears the
 * singleton.
 */
package com.jieli.bluetooth.impl.rcsp.file;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.file.BrowseResult;
import com.jieli.bluetooth.bean.file.op.CreateFileParam;
import com.jieli.bluetooth.bean.file.op.DeleteFileParam;
import com.jieli.bluetooth.bean.file.op.ReadFileParam;
import com.jieli.bluetooth.constant.ErrorCode;
import com.jieli.bluetooth.impl.rcsp.BaseFunction;
import com.jieli.bluetooth.impl.rcsp.RcspOpImpl;
import com.jieli.bluetooth.impl.rcsp.task.CreateFileTask;
import com.jieli.bluetooth.impl.rcsp.task.DeleteFileTask;
import com.jieli.bluetooth.impl.rcsp.task.ReadFileTask;
import com.jieli.bluetooth.impl.rcsp.task.TaskBase;
import com.jieli.bluetooth.interfaces.rcsp.IFileOp;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnFlowStateCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnTaskStateListener;
import com.jieli.bluetooth.utils.CommonUtil;
import com.jieli.bluetooth.utils.JL_Log;
import com.jieli.filebrowse.FileBrowseManager;
import com.jieli.filebrowse.bean.FileStruct;
import com.jieli.filebrowse.bean.Folder;
import com.jieli.filebrowse.bean.RegFile;
import com.jieli.filebrowse.bean.SDCardBean;
import com.jieli.filebrowse.interfaces.DeleteCallback;
import com.jieli.filebrowse.interfaces.FileObserver;
import com.jieli.filebrowse.interfaces.OperatCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 文件操作
 */
public class FileOpImpl extends BaseFunction implements IFileOp {
    /**
     * Volatile so the double-checked locking in instance() publishes a fully built object to other
     * threads.
     */
    public volatile static FileOpImpl singleton;
    public BrowseParam browseParam;
    /**
     * Shared by create, read and delete. It keeps the last task after it finishes, so isRun, not
     * null, decides whether a new one may start.
     */
    public TaskBase task = null;
    public final FileBrowseManager fileBrowseManager;
    public OnRcspActionCallback<Boolean> musicCallback;

    /**
     * Registered with the browse manager in the constructor and removed in destroy.
     */
    public final FileObserver fileObserver = new FileObserver() {
        @Override
        public void OnFlayCallback(boolean isSuccess) {
            // The callback is taken and cleared before being invoked, so it fires at most once and
            // a new playMusic call made from inside it is accepted.
            OnRcspActionCallback<Boolean> callback = musicCallback;
            if (null == callback) return;
            musicCallback = null;
            // The result is reported against the currently connected device, not the device passed
            // to playMusic.
            callback.onSuccess(getDevice(), isSuccess);
        }

        @Override
        public void onFileReceiver(List<FileStruct> list) {
            BrowseParam param = browseParam;
            if (null == param) return;
            // Entries are appended in arrival order across pages; they are ignored when no listing
            // is pending.
            param.getFiles().addAll(list);
        }

        @Override
        public void onFileReadStart() {

        }

        @Override
        public void onFileReadStop(boolean isStopOrComplete) {
            BrowseParam param = browseParam;
            if (null == param) return;
            OnFlowStateCallback<BrowseResult> callback = param.getCallback();
            // The files are copied because clearBrowseParam empties the same list the result would
            // otherwise share.
            BrowseResult result = new BrowseResult(param.getFolder(), new ArrayList<>(param.getFiles()), isStopOrComplete);
            clearBrowseParam();
            if (null != callback) {
                callback.onStop(getDevice(), result);
            }
        }

        @Override
        public void onFileReadFailed(int code) {
            BrowseParam param = browseParam;
            if (null == param) return;
            OnFlowStateCallback<BrowseResult> callback = param.getCallback();
            BluetoothDevice device = param.getDevice();
            // State is cleared before reporting, so the callback may start another listing.
            clearBrowseParam();
            reportFlowError("onFileReadFailed", callback, device, code);
        }

        @Override
        public void onSdCardStatusChange(List<SDCardBean> list) {

        }
    };

    /**
     * rcspOp is used only for the first creation; later calls return the existing object whatever
     * operator is passed.
     */
    public static FileOpImpl instance(RcspOpImpl rcspOp) {
        if (singleton == null) {
            synchronized (FileOpImpl.class) {
                if (singleton == null) {
                    singleton = new FileOpImpl(rcspOp);
                }
            }
        }
        return singleton;
    }

    public FileOpImpl(RcspOpImpl rcspOp) {
        super(rcspOp);
        this.fileBrowseManager = FileBrowseManager.getInstance();
        fileBrowseManager.addFileObserver(fileObserver);
    }

    @Override
    public void cancelBigFileTransfer(BluetoothDevice device, int taskId, OnRcspActionCallback<Boolean> callback) {
        // Only a running create or read task is cancelled here. A cancel return other than 0, or
        // no such task, is reported as onSuccess with false rather than as an error.
        if (isFileTransferring(device)) {
            int ret = task.cancel(taskId);
            JL_Log.i(tag, "cancelBigFileTransfer", "ret = " + ret);
            if (ret == 0) {
                if (null != callback) {
                    callback.onSuccess(device, true);
                }
                return;
            }
        }
        if (null != callback) {
            callback.onSuccess(device, false);
        }
    }

    public final BluetoothDevice getDevice() {
        return rcspOp.getConnectedDevice();
    }

    @Override
    public void createBigFile(CreateFileParam createFileParam, OnTaskStateListener listener) {

        // A finished task is simply replaced; only a running one blocks a new request.
        if (Objects.nonNull(task) && task.isRun()) {
            reportTaskError("createBigFile", listener, ErrorCode.SUB_ERR_OPERATION_IN_PROGRESS);
            return;
        }
        // The new task is stored before start, so a start failure still leaves it in the field,
        // and isRun then decides whether it blocks later requests.
        task = new CreateFileTask(rcspOp, createFileParam, listener);
        int ret = task.start();
        if (ret != 0) {
            reportTaskError("createBigFile", listener, ret);
        }
    }

    @Override
    public void deleteFile(DeleteFileParam params, DeleteCallback callback) {
        if (Objects.nonNull(task) && task.isRun()) {
            // The delete callback gets onError followed by onFinish, so listeners waiting on
            // onFinish still complete.
            if (null != callback) {
                callback.onError(ErrorCode.SUB_ERR_OPERATION_IN_PROGRESS, null);
                callback.onFinish();
            }
            return;
        }
        task = new DeleteFileTask(rcspOp, params, callback, null);
        int ret = task.start();
        if (ret != 0 && null != callback) {
            callback.onError(ret, null);
            callback.onFinish();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        if (Objects.nonNull(task)) {
            task.cancel(0);
            task = null;
        }
        clearBrowseParam();
        musicCallback = null;
        fileBrowseManager.removeFileObserver(fileObserver);
        // The next instance() call builds a fresh object with a newly registered observer.
        singleton = null;
    }

    @Override
    public void formatStorage(SDCardBean common, OnFlowStateCallback<Integer> callback) {
        // Uses the storage's own device when it has one, else the connected device, for every
        // callback of this request.
        final BluetoothDevice device = null != common.getDevice() ? common.getDevice() : getDevice();
        if (null != callback) {
            callback.onStart(device);
        }
        int ret = fileBrowseManager.formatDevice(common, new OperatCallback() {
            @Override
            public void onSuccess() {
                if (null != callback) {
                    // The result handed to onStop is the formatted storage's device handler.
                    callback.onStop(device, common.getDevHandler());
                }
            }

            @Override
            public void onError(int code) {
                reportFlowError("formatStorage", callback, device, code);
            }
        });
        // A non-zero return value is reported as an error in addition to the asynchronous onError
        // path.
        if (ret != 0) {
            reportFlowError("formatStorage", callback, device, ret);
        }
    }

    @Override
    public Folder getCurrentFolder(SDCardBean common) {
        return fileBrowseManager.getCurrentReadFile(common);
    }

    @Override
    public List<SDCardBean> getOnlineStorage() {
        return fileBrowseManager.getOnlineDev();
    }

    @Override
    public boolean isFileOperating(BluetoothDevice device) {
        // True while the browse manager is reading or the given flow is running for this device.
        return fileBrowseManager.isReading() || isFlowRunning(device, 1);
    }

    @Override
    public boolean isFileTransferring(BluetoothDevice device) {
        // Delete tasks do not count as transfers, so they make this false even while running.
        return (task instanceof CreateFileTask
                || task instanceof ReadFileTask) && task.isRun();
    }

    @Override
    public void listFiles(BluetoothDevice device, Folder folder, int offset, int num, OnFlowStateCallback<BrowseResult> callback) {
        if (null != browseParam) {
            reportFlowError("listFiles", callback, device, ErrorCode.SUB_ERR_OPERATION_IN_PROGRESS);
            return;
        }
        // Set before starting so the observer can collect entries; it is cleared again on a failed
        // start so later listings are not blocked.
        browseParam = new BrowseParam(device, folder, offset, num, callback);
        // The page size is changed only when it differs, e.g. two listings of 20 entries set it
        // once.
        if (fileBrowseManager.getPageSize() != num) {
            fileBrowseManager.setPageSize(num);
        }
        if (null != callback) {
            callback.onStart(device);
        }
        int ret = fileBrowseManager.listFiles(folder, offset);
        if (ret != 0) {
            clearBrowseParam();
            reportFlowError("listFiles", callback, device, ret);
        }
    }

    @Override
    public void playMusic(BluetoothDevice device, RegFile regFile, OnRcspActionCallback<Boolean> callback) {
        // Only one playback result may be pending; a second call is refused until the observer
        // reports the first.
        if (null != musicCallback) {
            CommonUtil.callbackErrorEvent(tag, "playMusic", callback, device, new BaseError(ErrorCode.SUB_ERR_OPERATION_IN_PROGRESS));
            return;
        }
        musicCallback = callback;
        int ret = fileBrowseManager.playFile(regFile);
        if (ret != 0) {
            // Cleared on a failed start so the next playMusic is not refused as in progress.
            musicCallback = null;
            CommonUtil.callbackErrorEvent(tag, "playMusic", callback, device, new BaseError(ret));
        }
    }

    @Override
    public void readBigFile(ReadFileParam readFileParam, OnTaskStateListener listener) {
        if (Objects.nonNull(task) && task.isRun()) {
            reportTaskError("readBigFile", listener, ErrorCode.SUB_ERR_OPERATION_IN_PROGRESS);
            return;
        }
        task = new ReadFileTask(rcspOp, readFileParam, listener);
        int ret = task.start();
        if (ret != 0) {
            reportTaskError("readBigFile", listener, ret);
        }
    }

    /**
     * Empties the file list as well as dropping the reference, which frees the next listFiles
     * call.
     */
    public final void clearBrowseParam() {
        if (null != browseParam) {
            browseParam.getFiles().clear();
        }
        browseParam = null;
    }

    /**
     * The message comes from ErrorCode.code2Msg, and the error is logged even when no callback is
     * given.
     */
    public final <T>void reportFlowError(String functionName, OnFlowStateCallback<T> callback, BluetoothDevice device, int code) {
        reportFlowErrorWithMsg(functionName, callback, device, code, ErrorCode.code2Msg(code));
    }

    public final <T>void reportFlowErrorWithMsg(String functionName, OnFlowStateCallback<T> callback, BluetoothDevice device, int code, String msg) {
        JL_Log.e(tag, functionName, "(onFlowError) ---> device : " + device + ", code : "+ code + ", " + msg);
        if (null == callback) return;
        callback.onError(device, code, msg);
    }

    public final void reportTaskError(String functionName, OnTaskStateListener listener, int code) {
        reportTaskErrorWithMsg(functionName, listener, code, ErrorCode.code2Msg(code));
    }

    public final void reportTaskErrorWithMsg(String functionName, OnTaskStateListener listener, int code, String msg) {
        JL_Log.e(tag, functionName, "(onTaskError) ---> code : "+ code + ", " + msg);
        if (null == listener) return;
        listener.onError(code, msg);
    }

}
