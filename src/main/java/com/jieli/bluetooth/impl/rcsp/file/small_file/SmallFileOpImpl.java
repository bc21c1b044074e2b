/*
 * Manages small files stored on a connected Bluetooth device, behind a single shared instance.
 * Create, update and read run as long tasks, and only one of them may run at a time; it is tracked
 * in currentTask. Query and delete send one command each. Results are kept in a cache of file
 * lists, one list per device and file type. A query fills the cache, create and update replace an
 * entry, and delete removes one. Each cache change is sent to registered listeners through
 * CallbackManager. CustomTaskListener passes task events on to the caller and clears currentTask
 * when a task ends.
 */
package com.jieli.bluetooth.impl.rcsp.file.small_file;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.file_op.SmallFileTransferCmd;
import com.jieli.bluetooth.bean.file.small.SmallFileData;
import com.jieli.bluetooth.bean.file.small.SmallFileInfo;
import com.jieli.bluetooth.bean.file.small.response.DeleteSmallFileResponse;
import com.jieli.bluetooth.bean.file.small.response.QuerySmallFileResponse;
import com.jieli.bluetooth.constant.ErrorCode;
import com.jieli.bluetooth.impl.rcsp.BaseFunction;
import com.jieli.bluetooth.impl.rcsp.RcspOpImpl;
import com.jieli.bluetooth.impl.rcsp.task.TaskBase;
import com.jieli.bluetooth.impl.rcsp.task.small_file.CreateSmallFileTask;
import com.jieli.bluetooth.impl.rcsp.task.small_file.ReadSmallFileTask;
import com.jieli.bluetooth.impl.rcsp.task.small_file.UpdateSmallFileTask;
import com.jieli.bluetooth.interfaces.rcsp.callback.CustomRcspActionCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.IResponseParser;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnFlowStateCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnTaskStateListener;
import com.jieli.bluetooth.interfaces.rcsp.small_file.ISmallFileOp;
import com.jieli.bluetooth.interfaces.rcsp.small_file.OnSmallFileListener;
import com.jieli.bluetooth.tool.callback.CbBasicHelper;
import com.jieli.bluetooth.utils.CommonUtil;
import com.jieli.bluetooth.utils.JL_Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 小文件操作实现类
 */
public class SmallFileOpImpl extends BaseFunction implements ISmallFileOp {
    /**
     * Keyed by getCacheKey, one list per device and file type. A query stores the list it
     * receives, and updateFileInCache and removeFileFromCache then change that same list in place
     * and put it back.
     */
    public final Map<String, List<SmallFileInfo>> fileCache = new HashMap<>();
    public final CallbackManager callbackManager;
    /**
     * The only running create, update or read task. A new one starts only when this is null or no
     * longer running. It is cleared in CustomTaskListener.onStop and in finishWithError, except
     * for the busy error.
     */
    public TaskBase currentTask;
    public volatile static SmallFileOpImpl instance;

    public SmallFileOpImpl(RcspOpImpl rcspOp) {
        super(rcspOp);
        callbackManager = new CallbackManager(uiHandler);
    }

    /**
     * Double-checked locking on the volatile field. Only the first caller's rcspOp is used; later
     * arguments are ignored until destroy resets instance.
     */
    public static SmallFileOpImpl getInstance(RcspOpImpl rcspOp) {
        if (instance == null) {
            synchronized (SmallFileOpImpl.class) {
                if (instance == null) {
                    instance = new SmallFileOpImpl(rcspOp);
                }
            }
        }
        return instance;
    }

    @Override
    public void addOnSmallFileListener(OnSmallFileListener listener) {
        callbackManager.addCallback(listener);
    }

    @Override
    public void removeOnSmallFileListener(OnSmallFileListener listener) {
        callbackManager.removeCallback(listener);
    }

    @Override
    public void destroy() {
        super.destroy();
        fileCache.clear();
        callbackManager.release();
        // Resetting the singleton lets the next getInstance build a new object with a fresh cache
        // and callback manager.
        instance = null;
    }

    @Override
    public boolean isOperating(BluetoothDevice device) {
        return isFlowRunning(device, 1);
    }

    @Override
    public void createSmallFile(BluetoothDevice device, CreateSmallFileTask.Param param, OnFlowStateCallback<SmallFileInfo> callback) {
        if (device == null) {
            // A null device is reported straight to the callback with a null device argument.
            // Because finishWithError is not called here, currentTask is left as it is.
            if (callback != null) callback.onError(null, ErrorCode.SUB_ERR_PARAMETER, ErrorCode.code2Msg(ErrorCode.SUB_ERR_PARAMETER));
            return;
        }
        if (currentTask != null && currentTask.isRun()) {
            // The busy error goes through finishWithError, which keeps currentTask, so the running
            // task is not lost.
            finishWithErrorCode(callback, device, ErrorCode.SUB_ERR_OPERATION_IN_PROGRESS);
            return;
        }
        // The result getter runs in onStop, before currentTask is cleared, so at that point
        // currentTask still refers to this task. The new file then replaces any cached entry with
        // the same id.
        CreateSmallFileTask task = new CreateSmallFileTask(rcspOp, device, param, new CustomTaskListener<>(device, callback, () -> {
            SmallFileInfo file = (currentTask instanceof CreateSmallFileTask) ? ((CreateSmallFileTask) currentTask).getSmallFileInfo() : null;
            updateFileInCache(device, file);
            return file;
        }));
        // This must be assigned before start, because the result getter reads currentTask rather
        // than the local task. If start returns non-zero, finishWithErrorCode reports that code
        // and clears currentTask.
        currentTask = task;
        int ret = task.start();
        if (ret != 0) {
            finishWithErrorCode(callback, device, ret);
        }
    }

    @Override
    public void updateSmallFile(BluetoothDevice device, UpdateSmallFileTask.Param param, OnFlowStateCallback<SmallFileInfo> callback) {
        if (device == null) {
            if (callback != null) callback.onError(null, ErrorCode.SUB_ERR_PARAMETER, ErrorCode.code2Msg(ErrorCode.SUB_ERR_PARAMETER));
            return;
        }
        if (currentTask != null && currentTask.isRun()) {
            finishWithErrorCode(callback, device, ErrorCode.SUB_ERR_OPERATION_IN_PROGRESS);
            return;
        }
        UpdateSmallFileTask task = new UpdateSmallFileTask(rcspOp, device, param, new CustomTaskListener<>(device, callback, () -> {
            SmallFileInfo info = (currentTask instanceof UpdateSmallFileTask) ? ((UpdateSmallFileTask) currentTask).getSmallFileInfo() : null;
            updateFileInCache(device, info);
            return info;
        }));
        currentTask = task;
        int ret = task.start();
        if (ret != 0) {
            finishWithErrorCode(callback, device, ret);
        }
    }

    @Override
    public void readSmallFile(BluetoothDevice device, ReadSmallFileTask.Param param, OnFlowStateCallback<SmallFileData> callback) {
        if (device == null) {
            if (callback != null) callback.onError(null, ErrorCode.SUB_ERR_PARAMETER, ErrorCode.code2Msg(ErrorCode.SUB_ERR_PARAMETER));
            return;
        }
        if (currentTask != null && currentTask.isRun()) {
            finishWithErrorCode(callback, device, ErrorCode.SUB_ERR_OPERATION_IN_PROGRESS);
            return;
        }
        // Read results are returned only; the file-list cache is not touched.
        ReadSmallFileTask task = new ReadSmallFileTask(rcspOp, device, param, new CustomTaskListener<>(device, callback, () -> {
            SmallFileData smallFileData = null;
            if (currentTask instanceof ReadSmallFileTask) {
                smallFileData = ((ReadSmallFileTask) currentTask).getSmallFileData();
            }
            return smallFileData;
        }));
        currentTask = task;
        int ret = task.start();
        if (ret != 0) {
            finishWithErrorCode(callback, device, ret);
        }
    }

    @Override
    public void querySmallFiles(BluetoothDevice device, int fileType, OnRcspActionCallback<List<SmallFileInfo>> callback) {
        if (device == null) {
            CommonUtil.callbackErrorEvent(tag, "querySmallFiles", callback, null, new BaseError(ErrorCode.SUB_ERR_PARAMETER));
            return;
        }
        // Only a non-empty cached list counts as a hit. A type whose cached list is empty, or that
        // was never queried, is fetched from the device again.
        List<SmallFileInfo> cachedFiles = getCachedFiles(device, fileType);
        if (cachedFiles != null && !cachedFiles.isEmpty()) {
            JL_Log.d(tag, "querySmallFiles", "Successfully queried the file cache. size : " + cachedFiles.size());
            if (callback != null) {
                callback.onSuccess(device, cachedFiles);
            }
            return;
        }
        rcspOp.sendRcspCommand(device, SmallFileTransferCmd.buildQueryFileCmd(fileType),
                new CustomRcspActionCallback("querySmallFiles", callback, new IResponseParser<List<SmallFileInfo>>() {
                    @Override
                    public int hasResult(BluetoothDevice device, CommandBase command) {
                        return 0;
                    }

                    @Override
                    public List<SmallFileInfo> obtainResult(BluetoothDevice device, CommandBase command) {
                        // A failed status or a missing command gives an empty list through the
                        // success path, and the cache is not changed.
                        if (null == command || command.getStatus() != 0) {
                            return Collections.emptyList();
                        }

                        SmallFileTransferCmd.Response response = ((SmallFileTransferCmd) command).getResponse();
                        if (!(response instanceof QuerySmallFileResponse)) {
                            return Collections.emptyList();
                        }
                        QuerySmallFileResponse queryResponse = (QuerySmallFileResponse) response;
                        List<SmallFileInfo> list = queryResponse.getFiles();
                        // The key uses the file type from the response, not the requested
                        // fileType. If they differ, the list is stored under the response's type.
                        String key = getCacheKey(device, queryResponse.getFileType());
                        fileCache.put(key, list);
                        callbackManager.onSmallFileChange(device, queryResponse.getFileType(), list);
                        return list;
                    }
                }));
    }

    @Override
    public void deleteSmallFile(BluetoothDevice device, int fileType, int smallFileId, OnRcspActionCallback<Integer> callback) {
        // Unlike the other operations, there is no null-device check here; the device goes
        // straight to sendRcspCommand.
        rcspOp.sendRcspCommand(device, SmallFileTransferCmd.buildDeleteFileCmd(fileType, smallFileId), new CustomRcspActionCallback("deleteSmallFile", callback, new IResponseParser<Integer>() {
            @Override
            public int hasResult(BluetoothDevice device, CommandBase command) {
                return 0;
            }

            @Override
            public Integer obtainResult(BluetoothDevice device, CommandBase command) {
                // Returns the device's delete result; only a result of 0 removes the file from
                // the cache.
                if (null != command && command.getStatus() == 0) {
                    SmallFileTransferCmd.Response response = ((SmallFileTransferCmd) command).getResponse();
                    if (!(response instanceof DeleteSmallFileResponse)) {
                        JL_Log.w(tag, "deleteSmallFile", "Not found delete response.");
                        return -1;
                    }
                    DeleteSmallFileResponse deleteResponse = (DeleteSmallFileResponse) response;
                    if (deleteResponse.getResult() == 0) {
                        removeFileFromCache(device, fileType, smallFileId);
                    }
                    return deleteResponse.getResult();
                }
                return -1;
            }
        }));
    }

    /**
     * Joins the device address and type with an underscore; for example, address A and type 2 give
     * "A_2". A null device gives an empty key, which getCachedFiles treats as "no cache".
     */
    public final String getCacheKey(BluetoothDevice device, int fileType) {
        return null == device ? "" : device.getAddress() + "_" + fileType;
    }

    public final List<SmallFileInfo> getCachedFiles(BluetoothDevice device, int fileType) {
        String cacheKey = getCacheKey(device, fileType);
        if (cacheKey.isEmpty()) return null;
        return fileCache.get(cacheKey);
    }

    /**
     * Does nothing for a null file, or when no non-empty list is cached for its type, so an
     * uncached file is only picked up by the next query. A matching id is removed and the new file
     * is appended. For example, with ids [1,2,3], updating 1 gives [2,3,1]; an unknown id 4 gives
     * [1,2,3,4].
     */
    public final void updateFileInCache(BluetoothDevice device, SmallFileInfo file) {
        if (file == null) return;
        List<SmallFileInfo> cachedFiles = getCachedFiles(device, file.getType());
        if (cachedFiles == null || cachedFiles.isEmpty()) {
            return;
        }
        SmallFileInfo existingFile = null;
        for (SmallFileInfo f : cachedFiles) {
            if (f.getId() == file.getId()) {
                existingFile = f;
                break;
            }
        }
        if (existingFile != null) {
            cachedFiles.remove(existingFile);
        }
        cachedFiles.add(file);
        // Puts the same list back under its key and then tells listeners about the whole list.
        fileCache.put(getCacheKey(device, file.getType()), cachedFiles);
        callbackManager.onSmallFileChange(device, file.getType(), cachedFiles);
    }

    /**
     * Listeners are notified only when an entry with fileId was found and removed. A missing id or
     * an empty cache leaves everything unchanged.
     */
    public final void removeFileFromCache(BluetoothDevice device, int fileType, int fileId) {
        List<SmallFileInfo> cachedFiles = getCachedFiles(device, fileType);
        if (cachedFiles == null || cachedFiles.isEmpty()) {
            return;
        }
        SmallFileInfo existingFile = null;
        for (SmallFileInfo file : cachedFiles) {
            if (file.getId() == fileId) {
                existingFile = file;
                break;
            }
        }
        if (existingFile != null) {
            cachedFiles.remove(existingFile);
            fileCache.put(getCacheKey(device, fileType), cachedFiles);
            callbackManager.onSmallFileChange(device, fileType, cachedFiles);
        }
    }

    /**
     * Gives the task's result at stop time, so the value is read only after the task has finished.
     */
    public interface IGetResult<T> {
        T getResult();
    }

    /**
     * Connects a task's state events to the caller's OnFlowStateCallback for one device. Ending
     * events (stop, error, cancel) clear currentTask, except for the busy error.
     */
    public class CustomTaskListener<T> implements OnTaskStateListener {
        public final BluetoothDevice device;
        public final OnFlowStateCallback<T> callback;
        public final IGetResult<T> resultGetter;

        public CustomTaskListener(BluetoothDevice device, OnFlowStateCallback<T> callback, IGetResult<T> resultGetter) {
            this.device = device;
            this.callback = callback;
            this.resultGetter = resultGetter;
        }

        @Override
        public void onStart() {
            if (callback != null) callback.onStart(device);
        }

        @Override
        public void onStop() {
            // The getter must run before currentTask is set to null, because the create, update
            // and read getters look up their result through currentTask.
            T result = resultGetter == null ? null : resultGetter.getResult();
            currentTask = null;
            if (callback != null) callback.onStop(device, result);
        }

        @Override
        public void onCancel(int reason) {
            // A cancel is reported as an error with the cancel code, and the reason argument is
            // dropped.
            onError(ErrorCode.SUB_ERR_OPERATION_CANCEL, ErrorCode.code2Msg(ErrorCode.SUB_ERR_OPERATION_CANCEL));
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            finishWithError(callback, device, errorCode, errorMsg);
        }

        @Override
        public void onProgress(int progress) {
            if (callback != null) {
                callback.onProgress(device, progress);
            }
        }
    }

    /**
     * Fills in the message from the code and shares the clean-up in finishWithError.
     */
    public final <T> void finishWithErrorCode(OnFlowStateCallback<T> callback, BluetoothDevice device, int errorCode) {
        finishWithError(callback, device, errorCode, ErrorCode.code2Msg(errorCode));
    }

    public final <T> void finishWithError(OnFlowStateCallback<T> callback, BluetoothDevice device, int errorCode, String msg) {
        // a busy error must not drop the task that is still running
        if (errorCode != ErrorCode.SUB_ERR_OPERATION_IN_PROGRESS) {
            currentTask = null;
        }
        if (callback != null) {
            callback.onError(device, errorCode, msg);
        }
    }

    /**
     * Sends small-file change events to every registered OnSmallFileListener by posting on the
     * handler given at construction, which is uiHandler here.
     */
    public static class CallbackManager extends CbBasicHelper<OnSmallFileListener> implements OnSmallFileListener {
        /**
         * 构造函数
         *
         * @param handler 主线程handler
         */
        public CallbackManager(Handler handler) {
            super(handler);
        }

        @Override
        public void onSmallFileChange(final BluetoothDevice device, final int fileType, final List<SmallFileInfo> list) {
            // The device, type and list are captured as they are when this is called. The posted
            // callback runs later and gets the same list object that the cache holds.
            postCbEvent(cb -> cb.onSmallFileChange(device, fileType, list));
        }
    }
}
