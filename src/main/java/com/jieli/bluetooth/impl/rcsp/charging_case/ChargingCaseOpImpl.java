/*
 * Adds charging-case features (screen info, brightness, flashlight, screen savers, boot animation,
 * wallpapers, message and weather sync, resource deletion) on top of an RCSP connection. Commands
 * go out either through SettingFunctionImpl as PublicSettingsCmd settings or through RcspOpImpl,
 * ChargingCaseCmdHelper and FileOpImpl. Replies refresh the per-device ChargingCaseInfo cache,
 * which is keyed by device address and shared with the command helper. Changes are then fanned out
 * to listeners through CallbackManager. A device counts as initialized only after a queued init
 * message runs a chain: read screen info, try the SDK message, then load screen savers and
 * wallpapers, and finally store the cache entry. Most public operations refuse to run until that
 * entry exists.
 */
package com.jieli.bluetooth.impl.rcsp.charging_case;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Message;

import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.charging_case.ChargingCaseInfo;
import com.jieli.bluetooth.bean.command.external_flash.ExternalFlashIOCtrlCmd;
import com.jieli.bluetooth.bean.command.health.PushMessageCmd;
import com.jieli.bluetooth.bean.command.health.message.Weather;
import com.jieli.bluetooth.bean.command.setting.PublicSettingsCmd;
import com.jieli.bluetooth.bean.file.BrowseResult;
import com.jieli.bluetooth.bean.file.op.DeleteFileByClusterParam;
import com.jieli.bluetooth.bean.message.MessageInfo;
import com.jieli.bluetooth.bean.parameter.flash.ExternalFlashIOCtrlParam;
import com.jieli.bluetooth.bean.parameter.flash.action.NotifyDialBgParam;
import com.jieli.bluetooth.bean.response.TargetInfoResponse;
import com.jieli.bluetooth.bean.response.flash.GetFlashFileInfoResponse;
import com.jieli.bluetooth.bean.settings.SettingData;
import com.jieli.bluetooth.bean.settings.v0.BoundDeviceState;
import com.jieli.bluetooth.bean.settings.v0.BrightnessSetting;
import com.jieli.bluetooth.bean.settings.v0.FlashlightSetting;
import com.jieli.bluetooth.bean.settings.v0.FunctionResource;
import com.jieli.bluetooth.bean.settings.v0.ResourceInfo;
import com.jieli.bluetooth.bean.settings.v0.SDKMessage;
import com.jieli.bluetooth.bean.settings.v0.ScreenInfo;
import com.jieli.bluetooth.bean.settings.v0.SettingFunction;
import com.jieli.bluetooth.constant.ErrorCode;
import com.jieli.bluetooth.impl.rcsp.BaseFunction;
import com.jieli.bluetooth.impl.rcsp.RcspOpImpl;
import com.jieli.bluetooth.impl.rcsp.file.FileOpImpl;
import com.jieli.bluetooth.impl.rcsp.setting.SettingFunctionImpl;
import com.jieli.bluetooth.interfaces.OnThreadStateListener;
import com.jieli.bluetooth.interfaces.rcsp.callback.BooleanFlashOpCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.CustomRcspActionCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.IResponseParser;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnFlowStateCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspCallback;
import com.jieli.bluetooth.interfaces.rcsp.charging_case.IChargingCaseOp;
import com.jieli.bluetooth.interfaces.rcsp.charging_case.OnChargingCaseListener;
import com.jieli.bluetooth.interfaces.rcsp.setting.OnSettingFunctionListener;
import com.jieli.bluetooth.tool.callback.CbBasicHelper;
import com.jieli.bluetooth.tool.function.SyncMessageTask;
import com.jieli.bluetooth.utils.CommonUtil;
import com.jieli.bluetooth.utils.JL_Log;
import com.jieli.filebrowse.bean.File;
import com.jieli.filebrowse.bean.FileStruct;
import com.jieli.filebrowse.bean.Folder;
import com.jieli.filebrowse.bean.RegFile;
import com.jieli.filebrowse.bean.SDCardBean;
import com.jieli.filebrowse.interfaces.DeleteCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 充电盒部分功能的实现
 */
public class ChargingCaseOpImpl extends BaseFunction implements IChargingCaseOp {
    /**
     * `what` value of the UI-handler message that carries a BluetoothDevice to initDevice.
     * handleUIMessage matches it, and both scheduleInitCheck and onRcspInit queue it.
     */
    public static final int initMessageWhat = 0x5678;
    /**
     * Number of entries asked for per listFiles page in loadFiles. A page that comes back this
     * full (and not marked as the end) triggers a request for the next page.
     */
    public static final int pageSize = 20;
    /**
     * Singleton built lazily by instance(rcspOp) with double-checked locking. The volatile
     * modifier makes the fully built object visible to other threads. destroy() resets it to null,
     * so a later instance() call builds a fresh object.
     */
    public volatile static ChargingCaseOpImpl instance = null;
    /**
     * Worker for pushMessageInfo and removeMessageInfo. It is created on first use by
     * startSyncTask and reset to null by the thread-end listener when that same task ends.
     */
    public SyncMessageTask syncTask;
    public final SettingFunctionImpl settingFunctionImpl;
    public final FileOpImpl fileOp;
    public final ChargingCaseCmdHelper cmdHelper;
    public final CallbackManager callbackManager;
    /**
     * Cache of initialized cases, keyed by BluetoothDevice.getAddress(). Having an entry here is
     * what isInit checks. The same map object is passed to ChargingCaseCmdHelper, so both classes
     * see the same entries.
     */
    public final Map<String, ChargingCaseInfo> chargingCaseInfos = new HashMap<>();
    /**
     * Reacts to RCSP lifecycle events. A successful init or a switch of the connected device
     * queues the init message, and a failed init is reported right away. It also listens for
     * device-pushed dial-background changes to keep the current screen saver up to date.
     */
    public final OnRcspCallback rcspCallback = new OnRcspCallback() {
        @Override
        public void onRcspInit(BluetoothDevice device, int status) {
            // Status 0 means the RCSP layer came up. The init message is then queued with no
            // delay; any other status is passed to listeners as an init failure carrying that
            // status.
            if (0 == status) {
                addTimeoutTask(initMessageWhat, device, 0L);
            } else {
                notifyInitFail(device, new BaseError(status));
            }
        }

        @Override
        public void onRcspCommand(BluetoothDevice device, CommandBase cmd) {
            // Only ExternalFlashIOCtrlCmd commands whose parameter is a NotifyDialBgParam are
            // acted on; every other command is ignored.
            if (null == device || null == cmd) return;

            if (cmd instanceof ExternalFlashIOCtrlCmd) {
                ExternalFlashIOCtrlCmd ioCtrlCmd = (ExternalFlashIOCtrlCmd) cmd;
                ExternalFlashIOCtrlParam param = ioCtrlCmd.getParam();
                if (param instanceof NotifyDialBgParam) {
                    NotifyDialBgParam notifyParam = (NotifyDialBgParam) param;
                    ChargingCaseInfo caseInfo = getChargingCaseInfo(device);
                    // Skipped before init and for JL701N cases; for those, screen savers are read
                    // through the FunctionResource setting instead of the dial-background path.
                    if (caseInfo == null || caseInfo.isJL701N()) return;
                    // Maps the pushed file path back to a known resource. The result may be null,
                    // and it is stored as-is before listeners are told with status 3.
                    ResourceInfo screenSaver = cmdHelper.findResourceByPath(device, notifyParam.getFilePath());
                    caseInfo.setCurrentScreenSaver(screenSaver);
                    notifyInfoChange(device, 3, caseInfo);
                }
            }
        }

        @Override
        public void onSwitchConnectedDevice(BluetoothDevice device) {
            // Queues the init check with a 50 ms delay, and only when the new device is connected
            // and its device info is known. Devices that are already initialized return early in
            // initDevice.
            scheduleInitCheck(device);
        }
    };

    public final OnSettingFunctionListener settingListener = new OnSettingFunctionListener() {
        @Override
        public void onSettingData(BluetoothDevice device, SettingData setting) {

        }

        @Override
        public void onSettingFunction(BluetoothDevice device, SettingFunction setting) {
            // Only setting functions 1 to 4 are forwarded as charging-case events.
            // handleSettingFunction then updates the cache for 1, 2 and 4; function 3 reaches
            // listeners only as the raw event.
            if (setting != null && (setting.getFunction() == 1
                    || setting.getFunction() == 2
                    || setting.getFunction() == 3
                    || setting.getFunction() == 4)) {
                // The raw event reaches listeners before the cache is updated and before the
                // derived info-change notification is posted.
                callbackManager.onChargingCaseEvent(device, setting);
                handleSettingFunction(device, setting);
            }
        }
    };

    public ChargingCaseOpImpl(RcspOpImpl rcspOp) {
        // Order matters here. cmdHelper is given the chargingCaseInfos map and the shared
        // FileOpImpl before any callback is registered, and callbackManager posts through the
        // inherited uiHandler. Only then are the RCSP and settings listeners attached, followed by
        // an immediate init check for a device that may already be connected.
        super(rcspOp);
        this.settingFunctionImpl = new SettingFunctionImpl(rcspOp);
        this.fileOp = FileOpImpl.instance(rcspOp);
        this.cmdHelper = new ChargingCaseCmdHelper(rcspOp, fileOp, chargingCaseInfos);
        this.callbackManager = new CallbackManager(uiHandler);
        rcspOp.registerOnRcspCallback(rcspCallback);
        settingFunctionImpl.addOnSettingFunctionListener(settingListener);
        // Covers the case where the singleton is created after a device is already connected, so
        // no onRcspInit would arrive for it.
        scheduleInitCheck(rcspOp.getConnectedDevice());
    }

    /**
     * 获取实例
     *
     * @param rcspOp RCSP操作
     * @return ChargingCaseOpImpl实例
     */
    public static ChargingCaseOpImpl instance(RcspOpImpl rcspOp) {
        // Once the singleton exists, the rcspOp argument is ignored and the existing object is
        // returned.
        if (null == instance) {
            synchronized (ChargingCaseOpImpl.class) {
                if (null == instance) {
                    instance = new ChargingCaseOpImpl(rcspOp);
                }
            }
        }
        return instance;
    }

    /**
     * The listener is registered first. If the currently connected device is already initialized,
     * this new listener alone gets onInit(status 0) at once, on the caller's thread, so late
     * subscribers do not miss the init result.
     */
    @Override
    public void addOnChargingCaseListener(OnChargingCaseListener listener) {
        callbackManager.addCallback(listener);
        BluetoothDevice connected = rcspOp.getConnectedDevice();
        ChargingCaseInfo caseInfo = getChargingCaseInfo(connected);
        if (null != listener && null != caseInfo) {
            listener.onInit(connected, 0);
        }
    }

    /**
     * Lists screen-saver files on the storage whose device handle equals `handle`, from the root
     * folder, keeping names that pass the "VIE" prefix filter. Success also caches them as
     * ResourceInfo entries in the case info. Errors are reported as storage offline when no
     * storage is online, and as a parameter error when no storage matches the handle.
     */
    @Override
    public void browseScreenSavers(BluetoothDevice device, int handle, OnRcspActionCallback<List<RegFile>> callback) {
        if (checkInitialized(device, "browseScreenSavers", callback)) return;

        List<SDCardBean> onlineStorage = getOnlineStorages(device);
        if (onlineStorage == null || onlineStorage.isEmpty()) {
            CommonUtil.callbackErrorEvent(tag, "browseScreenSavers", callback, device, new BaseError(ErrorCode.SUB_ERR_STORAGE_OFFLINE));
            return;
        }
        SDCardBean flash = null;
        // Linear search; the first storage whose getDevHandler() equals the requested handle wins.
        for (SDCardBean sdCardBean : onlineStorage) {
            if (sdCardBean.getDevHandler() != handle) continue;
            flash = sdCardBean;
            break;
        }
        if (flash == null) {
            CommonUtil.callbackErrorEvent(tag, "browseScreenSavers", callback, device, new BaseError(ErrorCode.SUB_ERR_PARAMETER, "devHandle is not a valid value."));
            return;
        }
        // Paging starts at index 1 with an empty accumulator list; func 7 selects screen-saver
        // caching and the custom-resource match in resolveCustomResource.
        loadFiles(device, File.createRootFolder(flash.getIndex()), 1, pageSize, 7,
                "VIE", new ArrayList<>(), getChargingCaseInfo(device), callback);
    }

    @Override
    public void browseWallPapers(BluetoothDevice device, int handle, OnRcspActionCallback<List<RegFile>> callback) {
        if (checkInitialized(device, "browseWallPapers", callback)) return;
        List<SDCardBean> onlineStorage = getOnlineStorages(device);
        if (onlineStorage == null || onlineStorage.isEmpty()) {
            CommonUtil.callbackErrorEvent(tag, "browseWallPapers", callback, device, new BaseError(ErrorCode.SUB_ERR_STORAGE_OFFLINE));
            return;
        }
        SDCardBean flash = null;
        for (SDCardBean sdCardBean : onlineStorage) {
            if (sdCardBean.getDevHandler() != handle) continue;
            flash = sdCardBean;
            break;
        }
        if (flash == null) {
            CommonUtil.callbackErrorEvent(tag, "browseWallPapers", callback, device, new BaseError(ErrorCode.SUB_ERR_PARAMETER, "devHandle is not a valid value."));
            return;
        }
        // Same flow as browseScreenSavers, with func 5 and the "csbg" prefix, so results are
        // cached as wallpapers.
        loadFiles(device, File.createRootFolder(flash.getIndex()), 1, pageSize, 5,
                "csbg", new ArrayList<>(), getChargingCaseInfo(device), callback);
    }

    /**
     * Deletes the given resources one at a time through deleteFiles. Not being initialized, or an
     * empty list, is reported as onError with an empty FileStruct followed by onFinish, and the
     * callback may be null.
     */
    @Override
    public void deleteResources(BluetoothDevice device, List<ResourceInfo> resources, DeleteCallback callback) {
        if (!isInit(device)) {
            JL_Log.w(tag, "deleteResources", "Function not initialized.");
            if (callback != null) {
                callback.onError(ErrorCode.SUB_ERR_FUNC_NOT_INIT, new FileStruct());
                callback.onFinish();
            }
            return;
        }
        if (resources.isEmpty()) {
            JL_Log.w(tag, "deleteResources", "Resource list is empty.");
            if (callback != null) {
                callback.onError(ErrorCode.SUB_ERR_PARAMETER, new FileStruct());
                callback.onFinish();
            }
            return;
        }

        // Each resource becomes a FileStruct carrying its cluster, its position j in the list, its
        // filename, and the index of the storage found by device handle. When no online storage
        // has that handle, index 0 is used.
        List<FileStruct> fileStructs = new ArrayList<>();
        for (int j = 0; j < resources.size(); j++) {
            ResourceInfo resourceInfo = resources.get(j);
            SDCardBean storage = findStorageByHandle(device, resourceInfo.getDevHandle());
            FileStruct fileStruct = new FileStruct(true, false, resourceInfo.getCluster(), j,
                    resourceInfo.getFilename(), (byte) (storage == null ? 0 : storage.getIndex()));
            fileStructs.add(fileStruct);
        }
        // fileStructs is a fresh local list, so deleteFiles can consume it by removing items from
        // the front.
        deleteFiles(device, fileStructs, callback);
    }

    /**
     * Teardown order: stop the sync worker, drop all cached case info, detach both listeners,
     * release callbacks and the shared FileOpImpl, then clear the singleton so instance() builds
     * anew.
     */
    @Override
    public void destroy() {
        super.destroy();
        stopSyncTask();
        chargingCaseInfos.clear();
        rcspOp.unregisterOnRcspCallback(rcspCallback);
        settingFunctionImpl.removeOnSettingFunctionListener(settingListener);
        callbackManager.release();
        fileOp.destroy();
        instance = null;
    }

    @Override
    public void getBoundDeviceState(BluetoothDevice device, OnRcspActionCallback<BoundDeviceState> callback) {
        // A BoundDeviceState built with first argument 0 and no value is sent as a query,
        // following the (0, null) pattern the getters in this class use. The setters use 1 plus a
        // value.
        PublicSettingsCmd.Param param = new PublicSettingsCmd.Param(new BoundDeviceState(0, null));
        settingFunctionImpl.settingFunction(device, param, new OnRcspActionCallback<PublicSettingsCmd.Response>() {
            @Override
            public void onSuccess(BluetoothDevice device, PublicSettingsCmd.Response message) {
                // A non-zero result becomes a bad-result error and is routed through this
                // callback's own onError. The success payload is cast to BoundDeviceState without
                // a type check.
                int result = message.getResult();
                if (result != 0) {
                    onError(device, BaseError.buildResponseBadResult(result, 51));
                    return;
                }
                if (callback != null) {
                    callback.onSuccess(device, (BoundDeviceState) message.getSettingData());
                }
            }

            @Override
            public void onError(BluetoothDevice device, BaseError error) {
                CommonUtil.callbackErrorEvent(tag, "getBoundDeviceState", callback, device, error);
            }
        });
    }

    @Override
    public void getBrightness(BluetoothDevice device, OnRcspActionCallback<Integer> callback) {
        if (checkInitialized(device, "getBrightness", callback)) return;
        PublicSettingsCmd.Param param = new PublicSettingsCmd.Param(new BrightnessSetting(0, null));
        settingFunctionImpl.settingFunction(device, param, new OnRcspActionCallback<PublicSettingsCmd.Response>() {
            @Override
            public void onSuccess(BluetoothDevice device, PublicSettingsCmd.Response message) {
                int result = message.getResult();
                // The reply counts as an error either when the result is non-zero or when the
                // payload is not a BrightnessSetting. In the second case the result may still be
                // 0, and that 0 is what goes into the bad-result error.
                if (result != 0
                        || !(message.getSettingData() instanceof BrightnessSetting)) {
                    onError(device, BaseError.buildResponseBadResult(result, 51));
                    return;
                }
                int curBrightness = ((BrightnessSetting) message.getSettingData()).getValue();
                ChargingCaseInfo caseInfo = getChargingCaseInfo(device);
                if (caseInfo != null) caseInfo.setBrightness(curBrightness);
                if (callback != null) {
                    callback.onSuccess(device, curBrightness);
                }
                // The caller's callback fires before listeners are told with status 1. When the
                // device is not cached, notifyInfoChange does nothing.
                notifyInfoChange(device, 1, caseInfo);
            }

            @Override
            public void onError(BluetoothDevice device, BaseError error) {
                CommonUtil.callbackErrorEvent(tag, "getBrightness", callback, device, error);
            }
        });
    }

    /**
     * Returns null for a null device or for an address with no cache entry, that is, a device that
     * is not initialized.
     */
    @Override
    public ChargingCaseInfo getChargingCaseInfo(BluetoothDevice device) {
        return device == null ? null : chargingCaseInfos.get(device.getAddress());
    }

    @Override
    public void getCurrentBootAnim(BluetoothDevice device, OnRcspActionCallback<ResourceInfo> callback) {
        if (checkInitialized(device, "getCurrentBootAnim", callback)) return;

        // Read request (first argument 0) for resource sub-function 2. On success the boot
        // animation is cached, and listeners are told with status 4.
        FunctionResource functionResource = new FunctionResource(0, 2, null);
        sendFunctionResource(device, functionResource, new OnRcspActionCallback<PublicSettingsCmd.Response>() {
            @Override
            public void onError(BluetoothDevice device, BaseError error) {
                CommonUtil.callbackErrorEvent(tag, "getCurrentBootAnim", callback, device, error);
            }

            @Override
            public void onSuccess(BluetoothDevice device, PublicSettingsCmd.Response message) {
                if (message.getResult() != 0) {
                    onError(device, BaseError.buildResponseBadResult(message.getResult(), 51));
                    return;
                }
                ResourceInfo resourceInfo = ((FunctionResource) message.getSettingData()).getResourceInfo();
                ChargingCaseInfo caseInfo = getChargingCaseInfo(device);
                if (caseInfo != null) {
                    caseInfo.setCurrentBootAnim(resourceInfo);
                }
                if (callback != null) {
                    callback.onSuccess(device, resourceInfo);
                }
                notifyInfoChange(device, 4, caseInfo);
            }
        });
    }

    @Override
    public void getCurrentScreenSaver(BluetoothDevice device, OnRcspActionCallback<ResourceInfo> callback) {
        if (checkInitialized(device, "getCurrentScreenSaver", callback)) return;
        // JL701N cases report the screen saver through the FunctionResource setting (sub-function
        // 1). Other cases derive it from the dial currently in use and that dial's background
        // resource.
        if (isJL701NDevice(device)) {
            FunctionResource functionResource = new FunctionResource(0, 1, null);
            sendFunctionResource(device, functionResource, new OnRcspActionCallback<PublicSettingsCmd.Response>() {
                @Override
                public void onSuccess(BluetoothDevice device, PublicSettingsCmd.Response message) {
                    if (message.getResult() != 0) {
                        onError(device, BaseError.buildResponseBadResult(message.getResult(), 51));
                        return;
                    }
                    ResourceInfo resourceInfo = ((FunctionResource) message.getSettingData()).getResourceInfo();
                    ChargingCaseInfo caseInfo = getChargingCaseInfo(device);
                    if (caseInfo != null) {
                        caseInfo.setCurrentScreenSaver(resourceInfo);
                    }
                    if (callback != null) {
                        callback.onSuccess(device, resourceInfo);
                    }
                    notifyInfoChange(device, 3, caseInfo);
                }

                @Override
                public void onError(BluetoothDevice device, BaseError error) {
                    CommonUtil.callbackErrorEvent(tag, "getCurrentScreenSaver", callback, device, error);
                }
            });
        } else {
            // Three-step chain: find the dial in use, find its background resource, and, if that
            // resource has a CRC of 0, fetch the file info to fill the CRC in. A null result at
            // either of the first two steps becomes SUB_ERR_NOT_FOUND_DATA.
            cmdHelper.getUsingDial(device, new OnRcspActionCallback<ResourceInfo>() {
                @Override
                public void onError(BluetoothDevice device, BaseError error) {
                    CommonUtil.callbackErrorEvent(tag, "getCurrentScreenSaver#getUsingDial", callback, device, error);
                }

                @Override
                public void onSuccess(BluetoothDevice device, ResourceInfo parent) {
                    if (null == parent) {
                        onError(device, new BaseError(ErrorCode.SUB_ERR_NOT_FOUND_DATA));
                        return;
                    }
                    cmdHelper.getDialBgInfo(device, parent, new OnRcspActionCallback<ResourceInfo>() {
                        @Override
                        public void onError(BluetoothDevice device, BaseError error) {
                            CommonUtil.callbackErrorEvent(tag, "getCurrentScreenSaver#getDialBgInfo", callback, device, error);
                        }

                        @Override
                        public void onSuccess(BluetoothDevice device, ResourceInfo resourceInfo) {
                            if (null == resourceInfo) {
                                onError(device, new BaseError(ErrorCode.SUB_ERR_NOT_FOUND_DATA));
                                return;
                            }
                            // A failed file-info lookup is not reported as an error. The resource
                            // is still cached and returned, just with its CRC left at 0.
                            if (resourceInfo.getCrc() == 0) {
                                cmdHelper.getFileInfo(device, resourceInfo.getFilePath(), new OnRcspActionCallback<GetFlashFileInfoResponse>() {
                                    @Override
                                    public void onError(BluetoothDevice device, BaseError error) {
                                        updateCurrentScreenSaver(device, resourceInfo, callback);
                                    }

                                    @Override
                                    public void onSuccess(BluetoothDevice device, GetFlashFileInfoResponse message) {
                                        if (null != message) {
                                            resourceInfo.setCrc(message.getCrc());
                                        }
                                        updateCurrentScreenSaver(device, resourceInfo, callback);
                                    }
                                });
                            } else {
                                updateCurrentScreenSaver(device, resourceInfo, callback);
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void getCurrentWallPaper(BluetoothDevice device, OnRcspActionCallback<ResourceInfo> callback) {
        if (checkInitialized(device, "getCurrentWallPaper", callback)) return;

        // Read request for resource sub-function 3. On success the wallpaper is cached, and
        // listeners are told with status 6.
        FunctionResource functionResource = new FunctionResource(0, 3, null);
        sendFunctionResource(device, functionResource, new OnRcspActionCallback<PublicSettingsCmd.Response>() {
            @Override
            public void onError(BluetoothDevice device, BaseError error) {
                CommonUtil.callbackErrorEvent(tag, "getCurrentWallPaper", callback, device, error);
            }

            @Override
            public void onSuccess(BluetoothDevice device, PublicSettingsCmd.Response message) {
                if (message.getResult() != 0) {
                    onError(device, BaseError.buildResponseBadResult(message.getResult(), 51));
                    return;
                }
                ResourceInfo resourceInfo = ((FunctionResource) message.getSettingData()).getResourceInfo();
                ChargingCaseInfo caseInfo = getChargingCaseInfo(device);
                if (caseInfo != null) {
                    caseInfo.setCurrentWallpaper(resourceInfo);
                }
                if (callback != null) {
                    callback.onSuccess(device, resourceInfo);
                }
                notifyInfoChange(device, 6, caseInfo);
            }
        });
    }

    public FileOpImpl getFileOp() {
        return fileOp;
    }

    @Override
    public void getFlashlightState(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        if (checkInitialized(device, "getFlashlightState", callback)) return;
        PublicSettingsCmd.Param param = new PublicSettingsCmd.Param(new FlashlightSetting(0, null));
        settingFunctionImpl.settingFunction(device, param, new OnRcspActionCallback<PublicSettingsCmd.Response>() {
            @Override
            public void onSuccess(BluetoothDevice device, PublicSettingsCmd.Response message) {
                int result = message.getResult();
                if (result != 0
                        || !(message.getSettingData() instanceof FlashlightSetting)) {
                    onError(device, BaseError.buildResponseBadResult(result, 51));
                    return;
                }
                // Only a value of exactly 1 means on; 0 or any other value is treated as off.
                // Listeners are then told with status 2.
                boolean isOn = ((FlashlightSetting) message.getSettingData()).getValue() == 1;
                ChargingCaseInfo caseInfo = getChargingCaseInfo(device);
                if (caseInfo != null) caseInfo.setFlashlightOn(isOn);
                if (callback != null) {
                    callback.onSuccess(device, isOn);
                }
                notifyInfoChange(device, 2, caseInfo);
            }

            @Override
            public void onError(BluetoothDevice device, BaseError error) {
                CommonUtil.callbackErrorEvent(tag, "getFlashlightState", callback, device, error);
            }
        });
    }

    /**
     * The device argument is only checked for null. A non-null device always gets the FileOpImpl's
     * current online-storage list.
     */
    @Override
    public List<SDCardBean> getOnlineStorages(BluetoothDevice device) {
        if (null == device) return new ArrayList<>();
        return fileOp.getOnlineStorage();
    }

    /**
     * Runs initDevice for the device carried by an init message. An init message without a
     * BluetoothDevice returns false without reaching the superclass. Every other message, and a
     * handled init message, is then passed to super.handleUIMessage.
     */
    @Override
    public boolean handleUIMessage(Message msg) {
        if (initMessageWhat == msg.what) {
            Object obj = msg.obj;
            if (!(obj instanceof BluetoothDevice)) {
                return false;
            }
            BluetoothDevice device = (BluetoothDevice) obj;
            initDevice(device);
        }
        return super.handleUIMessage(msg);
    }

    /**
     * Initialized means a ChargingCaseInfo is cached under the device's address. notifyInitSuccess
     * adds it; notifyInitFail and destroy remove it.
     */
    @Override
    public boolean isInit(BluetoothDevice device) {
        return getChargingCaseInfo(device) != null;
    }

    /**
     * Needs no init, but does need device info, meaning the device is connected. The message is
     * queued on the lazily started SyncMessageTask with the flag true. removeMessageInfo queues
     * with false.
     */
    @Override
    public void pushMessageInfo(BluetoothDevice device, MessageInfo messageInfo, OnRcspActionCallback<Boolean> callback) {
        if (messageInfo == null) {
            CommonUtil.callbackErrorEvent(tag, "pushMessageInfo", callback, device, new BaseError(ErrorCode.ERR_COMMON, ErrorCode.SUB_ERR_PARAMETER, "Weather is null."));
            return;
        }
        if (rcspOp.getDeviceInfo(device) == null) {
            CommonUtil.callbackErrorEvent(tag, "pushMessageInfo", callback, device, new BaseError(ErrorCode.SUB_ERR_REMOTE_DEVICE_DISCONNECT));
            return;
        }
        startSyncTask();
        SyncMessageTask.SyncTask syncTask = new SyncMessageTask.SyncTask(true, device, messageInfo, callback);
        this.syncTask.putNotification(syncTask);
    }

    /**
     * No init check, because initDevice calls this before the cache entry exists. At that stage
     * caseInfo is null here, and the result is stored on the under-construction ChargingCaseInfo
     * by tryReadSdkMessage instead.
     */
    @Override
    public void readSDKMessage(BluetoothDevice device, OnRcspActionCallback<SDKMessage> callback) {
        SDKMessage sdkMessage = new SDKMessage();
        PublicSettingsCmd.Param param = new PublicSettingsCmd.Param(sdkMessage);
        settingFunctionImpl.settingFunction(device, param, new OnRcspActionCallback<PublicSettingsCmd.Response>() {
            @Override
            public void onSuccess(BluetoothDevice device, PublicSettingsCmd.Response message) {
                // Any payload that is not an SDKMessage, including null, is treated as a parse
                // error, whatever the result code.
                if (!(message.getSettingData() instanceof SDKMessage)) {
                    onError(device, new BaseError(ErrorCode.ERR_COMMUNICATION, ErrorCode.SUB_ERR_PARSE_DATA));
                    return;
                }
                SDKMessage info = (SDKMessage) message.getSettingData();
                ChargingCaseInfo caseInfo = getChargingCaseInfo(device);
                if (caseInfo != null) {
                    caseInfo.setSdkMessage(info);
                }
                if (callback != null) {
                    callback.onSuccess(device, info);
                }
            }

            @Override
            public void onError(BluetoothDevice device, BaseError error) {
                CommonUtil.callbackErrorEvent(tag, "readSDKMessage", callback, device, error);
            }
        });
    }

    /**
     * Also runs without the init check, being the first step of initDevice. Only an already-cached
     * case info is updated here; initDevice stores the value on its own new object.
     */
    @Override
    public void readScreenInfo(BluetoothDevice device, OnRcspActionCallback<ScreenInfo> callback) {
        ScreenInfo screenInfo = new ScreenInfo();
        PublicSettingsCmd.Param param = new PublicSettingsCmd.Param(screenInfo);
        settingFunctionImpl.settingFunction(device, param, new OnRcspActionCallback<PublicSettingsCmd.Response>() {
            @Override
            public void onSuccess(BluetoothDevice device, PublicSettingsCmd.Response message) {
                if (!(message.getSettingData() instanceof ScreenInfo)) {
                    onError(device, new BaseError(ErrorCode.ERR_COMMUNICATION, ErrorCode.SUB_ERR_PARSE_DATA));
                    return;
                }
                ScreenInfo info = (ScreenInfo) message.getSettingData();
                ChargingCaseInfo caseInfo = getChargingCaseInfo(device);
                if (caseInfo != null) {
                    caseInfo.setScreenInfo(info);
                }
                if (callback != null) {
                    callback.onSuccess(device, info);
                }
            }

            @Override
            public void onError(BluetoothDevice device, BaseError error) {
                CommonUtil.callbackErrorEvent(tag, "readScreenInfo", callback, device, error);
            }
        });
    }

    /**
     * Mirror of pushMessageInfo, queuing the message with the flag false instead of true.
     */
    @Override
    public void removeMessageInfo(BluetoothDevice device, MessageInfo messageInfo, OnRcspActionCallback<Boolean> callback) {
        if (messageInfo == null) {
            CommonUtil.callbackErrorEvent(tag, "removeMessageInfo", callback, device, new BaseError(ErrorCode.ERR_COMMON, ErrorCode.SUB_ERR_PARAMETER, "Weather is null."));
            return;
        }
        if (rcspOp.getDeviceInfo(device) == null) {
            CommonUtil.callbackErrorEvent(tag, "pushMessageInfo", callback, device, new BaseError(ErrorCode.SUB_ERR_REMOTE_DEVICE_DISCONNECT));
            return;
        }
        startSyncTask();
        SyncMessageTask.SyncTask syncTask = new SyncMessageTask.SyncTask(false, device, messageInfo, callback);
        this.syncTask.putNotification(syncTask);
    }

    @Override
    public void removeOnChargingCaseListener(OnChargingCaseListener listener) {
        callbackManager.removeCallback(listener);
    }

    /**
     * Only reports whether the device accepted the value; the cached brightness is left alone. The
     * cache changes through getBrightness, or when the device pushes a brightness setting handled
     * in handleSettingFunction.
     */
    @Override
    public void setBrightness(BluetoothDevice device, int brightness, OnRcspActionCallback<Boolean> callback) {
        if (checkInitialized(device, "setBrightness", callback)) return;

        BrightnessSetting brightnessSetting = new BrightnessSetting(1, brightness);
        PublicSettingsCmd.Param param = new PublicSettingsCmd.Param(brightnessSetting);
        settingFunctionImpl.settingFunction(device, param, new OnRcspActionCallback<PublicSettingsCmd.Response>() {
            @Override
            public void onSuccess(BluetoothDevice device, PublicSettingsCmd.Response message) {
                if (message.getResult() != 0) {
                    onError(device, BaseError.buildResponseBadResult(message.getResult(), 51));
                    return;
                }
                if (callback != null) {
                    callback.onSuccess(device, true);
                }
            }

            @Override
            public void onError(BluetoothDevice device, BaseError error) {
                CommonUtil.callbackErrorEvent(tag, "setBrightness", callback, device, error);
            }
        });
    }

    /**
     * Write request (first argument 1) for sub-function 2 with the given handle and path; reports
     * true on a zero result.
     */
    @Override
    public void setCurrentBootAnim(BluetoothDevice device, int devHandle, String filePath, OnRcspActionCallback<Boolean> callback) {
        if (checkInitialized(device, "setCurrentBootAnim", callback)) return;
        ResourceInfo resourceInfo = new ResourceInfo(devHandle, filePath);
        FunctionResource functionResource = new FunctionResource(1, 2, resourceInfo);
        sendFunctionResource(device, functionResource, new OnRcspActionCallback<PublicSettingsCmd.Response>() {
            @Override
            public void onError(BluetoothDevice device, BaseError error) {
                CommonUtil.callbackErrorEvent(tag, "setCurrentBootAnim", callback, device, error);
            }

            @Override
            public void onSuccess(BluetoothDevice device, PublicSettingsCmd.Response message) {
                if (message.getResult() != 0) {
                    onError(device, BaseError.buildResponseBadResult(message.getResult(), 51));
                    return;
                }
                if (callback != null) {
                    callback.onSuccess(device, true);
                }
            }
        });
    }

    /**
     * JL701N cases write sub-function 1 through the settings command. Other cases send an
     * external-flash command that enables the custom dial background by path, so devHandle is
     * unused on that branch.
     */
    @Override
    public void setCurrentScreenSaver(BluetoothDevice device, int devHandle, String filePath, OnRcspActionCallback<Boolean> callback) {
        if (checkInitialized(device, "setCurrentScreenSaver", callback)) return;
        if (isJL701NDevice(device)) {
            ResourceInfo resourceInfo = new ResourceInfo(devHandle, filePath);
            FunctionResource functionResource = new FunctionResource(1, 1, resourceInfo);
            sendFunctionResource(device, functionResource, new OnRcspActionCallback<PublicSettingsCmd.Response>() {
                @Override
                public void onSuccess(BluetoothDevice device, PublicSettingsCmd.Response message) {
                    if (message.getResult() != 0) {
                        onError(device, BaseError.buildResponseBadResult(message.getResult(), 51));
                        return;
                    }
                    if (callback != null) {
                        callback.onSuccess(device, true);
                    }
                }

                @Override
                public void onError(BluetoothDevice device, BaseError error) {
                    CommonUtil.callbackErrorEvent(tag, "setCurrentScreenSaver", callback, device, error);
                }
            });
        } else {
            rcspOp.sendRcspCommand(device, ExternalFlashIOCtrlCmd.buildEnableCustomDialBgCmd(filePath),
                    new BooleanFlashOpCallback(tag, "setCurrentScreenSaver", callback));
        }
    }

    /**
     * Write request for sub-function 3 (wallpaper); the cache is not updated here.
     */
    @Override
    public void setCurrentWallPaper(BluetoothDevice device, int devHandle, String filePath, OnRcspActionCallback<Boolean> callback) {
        if (checkInitialized(device, "setCurrentWallPaper", callback)) return;
        ResourceInfo resourceInfo = new ResourceInfo(devHandle, filePath);
        FunctionResource functionResource = new FunctionResource(1, 3, resourceInfo);
        sendFunctionResource(device, functionResource, new OnRcspActionCallback<PublicSettingsCmd.Response>() {
            @Override
            public void onSuccess(BluetoothDevice device, PublicSettingsCmd.Response message) {
                if (message.getResult() != 0) {
                    onError(device, BaseError.buildResponseBadResult(message.getResult(), 51));
                    return;
                }
                if (callback != null) {
                    callback.onSuccess(device, true);
                }
            }

            @Override
            public void onError(BluetoothDevice device, BaseError error) {
                CommonUtil.callbackErrorEvent(tag, "setCurrentWallPaper", callback, device, error);
            }
        });
    }

    /**
     * The boolean is sent as 1 or 0, matching how getFlashlightState reads 1 as on.
     */
    @Override
    public void setFlashlightState(BluetoothDevice device, boolean on, OnRcspActionCallback<Boolean> callback) {
        if (checkInitialized(device, "setFlashlightState", callback)) return;
        int value = on ? 1 : 0;
        FlashlightSetting flashlightSetting = new FlashlightSetting(1, value);
        PublicSettingsCmd.Param param = new PublicSettingsCmd.Param(flashlightSetting);
        settingFunctionImpl.settingFunction(device, param, new OnRcspActionCallback<PublicSettingsCmd.Response>() {
            @Override
            public void onSuccess(BluetoothDevice device, PublicSettingsCmd.Response message) {
                if (message.getResult() != 0) {
                    onError(device, BaseError.buildResponseBadResult(message.getResult(), 51));
                    return;
                }
                if (callback != null) {
                    callback.onSuccess(device, true);
                }
            }

            @Override
            public void onError(BluetoothDevice device, BaseError error) {
                CommonUtil.callbackErrorEvent(tag, "setFlashlightState", callback, device, error);
            }
        });
    }

    /**
     * Sends the weather as a PushMessageCmd without an init check. The parser reports true only
     * when the command status is 0 and the response reason is 0.
     */
    @Override
    public void syncWeatherInfo(BluetoothDevice device, Weather weather, OnRcspActionCallback<Boolean> callback) {
        if (weather == null) {
            CommonUtil.callbackErrorEvent(tag, "syncWeatherInfo", callback, device, new BaseError(ErrorCode.ERR_COMMON, ErrorCode.SUB_ERR_PARAMETER, "Weather is null."));
            return;
        }
        PushMessageCmd pushWeatherCmd = new PushMessageCmd(new PushMessageCmd.Param(weather));
        rcspOp.sendRcspCommand(device, pushWeatherCmd, new CustomRcspActionCallback<>("syncWeatherInfo",
                callback, new IResponseParser<Boolean>() {
            @Override
            public int hasResult(BluetoothDevice device, CommandBase cmd) {
                // Always returns 0, so the decision about success is left entirely to
                // obtainResult.
                return 0;
            }

            @Override
            public Boolean obtainResult(BluetoothDevice device, CommandBase cmd) {
                // A missing command, a non-zero status, or a null response all yield false rather
                // than an error.
                boolean isSuccess = false;
                if (null != cmd && 0 == cmd.getStatus()) {
                    PushMessageCmd.Response response = (PushMessageCmd.Response) cmd.getResponse();
                    isSuccess = null != response && response.getReason() == 0;
                }
                return isSuccess;
            }
        }));
    }

    /**
     * False for devices that are not initialized, so those take the non-JL701N branches.
     */
    public final boolean isJL701NDevice(BluetoothDevice device) {
        ChargingCaseInfo caseInfo = getChargingCaseInfo(device);
        return caseInfo != null && caseInfo.isJL701N();
    }

    /**
     * Both connection and known device info are required. The 50 ms delay goes through the same
     * init message that handleUIMessage turns into initDevice.
     */
    public final void scheduleInitCheck(BluetoothDevice device) {
        if (rcspOp.isDeviceConnected(device) && rcspOp.getDeviceInfo(device) != null) {
            addTimeoutTask(initMessageWhat, device, 50L);
        }
    }

    /**
     * Inverted guard: returns true when the device is NOT initialized, after already reporting
     * SUB_ERR_FUNC_NOT_INIT tagged with tag + "#isNotInit". Callers therefore return immediately
     * on true.
     */
    public final <T> boolean checkInitialized(BluetoothDevice device, String tag, OnRcspActionCallback<T> callback) {
        if (!isInit(device)) {
            CommonUtil.callbackErrorEvent(this.tag, tag + "#isNotInit", callback, device, new BaseError(ErrorCode.ERR_COMMON, ErrorCode.SUB_ERR_FUNC_NOT_INIT));
            return true;
        }
        return false;
    }

    /**
     * Final step of a successful init. The entry is keyed by device.getAddress(), which may differ
     * from the EDR address stored inside the ChargingCaseInfo. Listeners get onInit with status 0.
     */
    public final void notifyInitSuccess(BluetoothDevice device, ChargingCaseInfo chargingCaseInfo) {
        if (device == null || chargingCaseInfo == null) return;
        JL_Log.i(tag, "onInitSuccess", "device : " + device + ", " + chargingCaseInfo);
        chargingCaseInfos.put(device.getAddress(), chargingCaseInfo);
        callbackManager.onInit(device, 0);
    }

    /**
     * Matches a storage by getIndex(); returns null when nothing is online or nothing matches.
     */
    public final SDCardBean findStorageByIndex(BluetoothDevice device, int index) {
        List<SDCardBean> sdCardBeans = getOnlineStorages(device);
        if (sdCardBeans != null && !sdCardBeans.isEmpty()) {
            for (SDCardBean sdCardBean : sdCardBeans) {
                if (sdCardBean.getIndex() == index) return sdCardBean;
            }
        }
        return null;
    }

    /**
     * Removes any cached entry, so isInit becomes false, and reports the error's sub-code as the
     * onInit status. A non-zero status there means failure.
     */
    public final void notifyInitFail(BluetoothDevice device, BaseError error) {
        if (device == null || error == null) return;
        JL_Log.w(tag, "onInitFail", "device : " + device + ", " + error);
        chargingCaseInfos.remove(device.getAddress());
        callbackManager.onInit(device, error.getSubCode());
    }

    /**
     * Only asks the worker to exit. The field is set back to null later by the thread-end listener
     * in startSyncTask.
     */
    public final void stopSyncTask() {
        if (this.syncTask == null) return;
        this.syncTask.exit();
    }

    /**
     * Entry point of the init chain: device info check, SDK type check, screen info,
     * tryReadSdkMessage, then loadScreenSavers. Only a screen-info failure or a screen-saver
     * listing failure (and, for non-JL701N cases, offline flash) ends in notifyInitFail.
     */
    public final void initDevice(BluetoothDevice device) {
        if (isInit(device)) return;
        TargetInfoResponse deviceInfo = rcspOp.getDeviceInfo(device);
        if (deviceInfo == null) {
            notifyInitFail(device, new BaseError(ErrorCode.SUB_ERR_REMOTE_DEVICE_DISCONNECT));
            return;
        }
        // Any SDK type other than 12 is reported as an unsupported function, and no cache entry is
        // created.
        if (deviceInfo.getSdkType() != 12) {
            notifyInitFail(device, new BaseError(ErrorCode.SUB_ERR_UNSUPPORTED_FUNCTION));
            return;
        }
        // The case info is labelled with the EDR address from the device info, falling back to the
        // Bluetooth device's own address when that is null.
        String address = deviceInfo.getEdrAddr();
        if (address == null) address = device.getAddress();
        ChargingCaseInfo chargingCaseInfo = new ChargingCaseInfo(address);
        // The new ChargingCaseInfo is not cached yet. Each step writes into it directly, and it
        // becomes visible only in notifyInitSuccess.
        readScreenInfo(device, new OnRcspActionCallback<ScreenInfo>() {
            @Override
            public void onSuccess(BluetoothDevice device, ScreenInfo message) {
                JL_Log.d(tag, "readScreenInfo", "onSuccess ---> " + message);
                chargingCaseInfo.setScreenInfo(message);
                tryReadSdkMessage(device, chargingCaseInfo);
            }

            @Override
            public void onError(BluetoothDevice device, BaseError error) {
                JL_Log.w(tag, "readScreenInfo", "onError ---> " + error);
                notifyInitFail(device, error);
            }
        });
    }

    /**
     * Matches a storage by getDevHandler(); returns null when nothing is online or nothing
     * matches.
     */
    public final SDCardBean findStorageByHandle(BluetoothDevice device, int devHandle) {
        List<SDCardBean> sdCardBeans = getOnlineStorages(device);
        if (sdCardBeans != null && !sdCardBeans.isEmpty()) {
            for (SDCardBean sdCardBean : sdCardBeans) {
                if (sdCardBean.getDevHandler() == devHandle) return sdCardBean;
            }
        }
        return null;
    }

    /**
     * Wraps a FunctionResource in a PublicSettingsCmd parameter so screen saver, boot animation
     * and wallpaper reads and writes share one settings path.
     */
    public final void sendFunctionResource(BluetoothDevice device, FunctionResource functionResource,
                                      OnRcspActionCallback<PublicSettingsCmd.Response> callback) {
        settingFunctionImpl.settingFunction(device, new PublicSettingsCmd.Param(functionResource), callback);
    }

    /**
     * Lists one page of files and collects those whose names pass the prefix filter into fileList,
     * which serves as the accumulator across pages. It then either recurses for the next page or
     * hands everything to resolveCustomResource. Every page shares the same callback and case
     * info.
     */
    public final void loadFiles(BluetoothDevice device, Folder parent, int indexBegin, int pageSize, int func,
                           String prefix, List<RegFile> fileList, ChargingCaseInfo caseInfo, OnRcspActionCallback<List<RegFile>> callback) {
        JL_Log.d(tag, "loadFiles", CommonUtil.formatString("device : %s, folder : %s, offset : %d, num : %d, " +
                "func : %d, prefix : %s, resource size : %d, callback : %s.", device, parent, indexBegin, pageSize, func, prefix, fileList.size(), callback));
        OnFlowStateCallback<BrowseResult> flowStateCb = new OnFlowStateCallback<BrowseResult>() {
            @Override
            public void onStart(BluetoothDevice device) {

            }

            @Override
            public void onStop(BluetoothDevice device, BrowseResult result) {
                // A null result ends the flow silently; the callback is never invoked in that
                // case.
                if (result == null) return;
                List<FileStruct> files = result.getFiles();
                for (FileStruct fileStruct : files) {
                    String name = fileStruct.getName();
                    // A name passes when it starts with the all-lowercase or the all-uppercase
                    // form of the prefix, or equals it ignoring case. With prefix "VIE", "vie_1"
                    // and "VIE_1" pass, but "Vie_1" does not.
                    if (!name.startsWith(prefix.toLowerCase()) && !name.startsWith(prefix.toUpperCase())
                            && !name.equalsIgnoreCase(prefix)) {
                        continue;
                    }
                    RegFile file = new RegFile(result.getParent(), fileStruct);
                    fileList.add(file);
                }
                // Paging continues only when the device did not mark the end and the page was
                // full. For example, from index 1 a full page of 20 leads to a request at 21; a
                // following page of 7 stops the loop.
                if (!result.isEnd() && (files.size() >= pageSize)) {
                    loadFiles(device, parent, indexBegin + files.size(), pageSize, func, prefix,
                            fileList, caseInfo, callback);
                } else {
                    JL_Log.i(tag, "loadFiles", "onStop ---> file size : " + fileList.size() + ", func : " + ChargingCaseInfo.printResourceType(func));
                    // Reached once the accumulated list is complete; the filtered list may be
                    // empty.
                    resolveCustomResource(device, parent, fileList, func, caseInfo, callback);
                }
            }

            @Override
            public void onError(BluetoothDevice device, int code, String message) {
                // A listing error at any page aborts the whole load; files gathered so far are not
                // delivered.
                CommonUtil.callbackErrorEvent(tag, "loadFiles", callback, device, new BaseError(code, message));

            }

            @Override
            public void onProgress(BluetoothDevice device, int progress) {

            }
        };

        // The flow callback above is invoked by FileOpImpl with the result of this single page
        // request.
        fileOp.listFiles(device, parent, indexBegin, pageSize, flowStateCb);
    }

    // func 7: screen savers, func 5: wallpapers
    public final boolean isResourceOfType(int func, String filename) {
        // Names are compared after converting case, so func 7 matches any name beginning with
        // "VIE_CST" in any case, such as "vie_cst01". func 5 matches names beginning with "csbg_x"
        // in any case. Any other func, or a null name, gives false.
        if (filename == null) return false;
        if (func == 7) {
            return filename.equalsIgnoreCase("VIE_CST")
                    || filename.toUpperCase().startsWith("VIE_CST");
        } else if (func == 5) {
            return filename.equalsIgnoreCase("csbg_x")
                    || filename.toLowerCase().startsWith("csbg_x");
        }
        return false;
    }

    /**
     * Converts the listed files into ResourceInfo entries for the cache and picks out the custom
     * resource. If that resource has a CRC of 0, one file-info lookup fills in the CRC before
     * setLoadedResources runs. When caseInfo is null, nothing is converted and an empty resource
     * list is passed on.
     */
    public final void resolveCustomResource(BluetoothDevice device, Folder folder, List<RegFile> fileList, int func,
                                       ChargingCaseInfo caseInfo, OnRcspActionCallback<List<RegFile>> callback) {
        List<ResourceInfo> resourceList = new ArrayList<>();
        ResourceInfo customRes = null;
        if (caseInfo != null) {
            // The folder only carries a storage index, so the handle is looked up from the online
            // storages. When no storage matches, every entry gets handle 0.
            SDCardBean sd = findStorageByIndex(device, folder.getDevIndex());
            int handle = sd == null ? 0 : sd.getDevHandler();
            for (RegFile regFile : fileList) {
                ResourceInfo resourceInfo = new ResourceInfo(handle, regFile.getCluster(), (short) 0, regFile.getRelativePath());
                // The loop keeps going after a match, so when several files match, the last one
                // becomes customRes.
                if (isResourceOfType(func, regFile.getName())) {
                    customRes = resourceInfo;
                }
                resourceList.add(resourceInfo);
            }
            // Both outcomes of the file-info lookup continue to setLoadedResources; a lookup
            // failure just leaves the CRC at 0.
            if (customRes != null && customRes.getCrc() == 0) {
                ResourceInfo fCustomRes = customRes;
                cmdHelper.getFileInfo(device, customRes.getFilePath(), new OnRcspActionCallback<GetFlashFileInfoResponse>() {
                    @Override
                    public void onSuccess(BluetoothDevice device, GetFlashFileInfoResponse message) {
                        if (message != null) {
                            fCustomRes.setCrc(message.getCrc());
                            JL_Log.d(tag, "callbackLoadFileStop", "customRes : " + fCustomRes);
                            // The updated object is placed at the position indexOf finds for it,
                            // or appended when indexOf returns -1.
                            int index = resourceList.indexOf(fCustomRes);
                            if (index != -1) {
                                resourceList.remove(index);
                                resourceList.add(index, fCustomRes);
                            } else {
                                resourceList.add(fCustomRes);
                            }
                        }
                        setLoadedResources(device, func, fileList, resourceList, caseInfo, callback);
                    }

                    @Override
                    public void onError(BluetoothDevice device, BaseError error) {
                        setLoadedResources(device, func, fileList, resourceList, caseInfo, callback);
                    }
                });
            } else {
                setLoadedResources(device, func, fileList, resourceList, caseInfo, callback);
            }
        } else {
            // Without case info, the callback still receives the file list, but nothing is cached,
            // and notifyInfoChange skips the event.
            setLoadedResources(device, func, fileList, resourceList, caseInfo, callback);
        }
    }

    /**
     * func 5 stores the list as wallpapers and func 7 as screen savers; any other func caches
     * nothing. The caller gets the RegFile list, not the ResourceInfo list, and func itself is
     * used as the change status.
     */
    public final void setLoadedResources(BluetoothDevice device, int func, List<RegFile> fileList, List<ResourceInfo> resourceList,
                                    ChargingCaseInfo caseInfo, OnRcspActionCallback<List<RegFile>> callback) {
        if (caseInfo != null) {
            if (func == 5) {
                caseInfo.setWallpapers(resourceList);
            } else if (func == 7) {
                caseInfo.setScreenSavers(resourceList);
            }
        }
        if (callback != null) {
            callback.onSuccess(device, fileList);
        }
        notifyInfoChange(device, func, caseInfo);
    }

    /**
     * Shared end of every branch of the non-JL701N screen-saver read: cache, reply, then notify
     * with status 3.
     */
    public final void updateCurrentScreenSaver(BluetoothDevice device, ResourceInfo resourceInfo, OnRcspActionCallback<ResourceInfo> callback) {
        ChargingCaseInfo caseInfo = getChargingCaseInfo(device);
        if (null != caseInfo) {
            caseInfo.setCurrentScreenSaver(resourceInfo);
        }
        if (null != callback) {
            callback.onSuccess(device, resourceInfo);
        }
        notifyInfoChange(device, 3, caseInfo);
    }

    /**
     * Listeners are told only when case info exists, so devices that are not initialized never
     * produce change events.
     */
    public final void notifyInfoChange(BluetoothDevice device, int status, ChargingCaseInfo caseInfo) {
        if (caseInfo == null) return;
        callbackManager.onChargingCaseInfoChange(device, status, caseInfo);
    }

    // function 1: brightness, 2: flashlight, 4: resource (sub 1: screen saver, 2: boot animation, 3: wallpaper)
    public final void handleSettingFunction(BluetoothDevice device, SettingFunction function) {
        // Runs only for initialized devices. Each type is cast to the setting class that its
        // getter reads: 1 to BrightnessSetting, 2 to FlashlightSetting, 4 to FunctionResource.
        ChargingCaseInfo caseInfo = getChargingCaseInfo(device);
        if (function == null || caseInfo == null) return;
        int type = function.getFunction();
        if (type == 1) {
            int curBrightness = ((BrightnessSetting) function).getValue();
            caseInfo.setBrightness(curBrightness);
            notifyInfoChange(device, 1, caseInfo);
        } else if (type == 2) {
            boolean isOn = ((FlashlightSetting) function).getValue() == 1;
            caseInfo.setFlashlightOn(isOn);
            notifyInfoChange(device, 2, caseInfo);
        } else if (type == 4) {
            // A resource push without a ResourceInfo is ignored. Sub-functions outside 1 to 3
            // change nothing.
            FunctionResource resource = (FunctionResource) function;
            ResourceInfo resourceInfo = resource.getResourceInfo();
            if (resourceInfo == null) return;
            int subFunction = resource.getSubFunction();
            // Sub-function 1, 2 and 3 map to change statuses 3, 4 and 6, matching the statuses
            // used by the corresponding getters.
            if (subFunction == 1) {
                caseInfo.setCurrentScreenSaver(resourceInfo);
                notifyInfoChange(device, 3, caseInfo);
            } else if (subFunction == 2) {
                caseInfo.setCurrentBootAnim(resourceInfo);
                notifyInfoChange(device, 4, caseInfo);
            } else if (subFunction == 3) {
                caseInfo.setCurrentWallpaper(resourceInfo);
                notifyInfoChange(device, 6, caseInfo);
            }
        }
    }

    /**
     * Starts the message-sync worker only when none exists, so repeated push or remove calls reuse
     * one thread.
     */
    public final void startSyncTask() {
        if (this.syncTask != null) return;
        this.syncTask = new SyncMessageTask(rcspOp, new OnThreadStateListener() {
            @Override
            public void onStart(long id, String action) {
            }

            @Override
            public void onEnd(long id, String action) {
                // The id check makes sure that the end of an older worker does not clear a newer
                // worker that replaced it.
                if (null != syncTask && syncTask.getId() == id) {
                    syncTask = null;
                }
            }
        });
        this.syncTask.start();
    }

    /**
     * Reading the SDK message is optional. Success stores it and then deliberately calls onError
     * with code 0, so both outcomes continue to loadScreenSavers, and a failure here never fails
     * init.
     */
    public final void tryReadSdkMessage(BluetoothDevice device, ChargingCaseInfo chargingCaseInfo) {
        readSDKMessage(device, new OnRcspActionCallback<SDKMessage>() {
            @Override
            public void onSuccess(BluetoothDevice device, SDKMessage message) {
                JL_Log.d(tag, "tryToReadSDKMessage", "onSuccess ---> " + message);
                chargingCaseInfo.setSdkMessage(message);
                onError(device, new BaseError(0));
            }

            @Override
            public void onError(BluetoothDevice device, BaseError error) {
                JL_Log.w(tag, "tryToReadSDKMessage", "onError ---> " + error);
                loadScreenSavers(device, chargingCaseInfo);
            }
        });
    }

    /**
     * JL701N cases finish init at once. Others first need an online flash, then list screen savers
     * (func 7) and wallpapers (func 5) from its root folder, caching both into caseInfo before the
     * entry is stored.
     */
    public final void loadScreenSavers(BluetoothDevice device, ChargingCaseInfo caseInfo) {
        if (caseInfo.isJL701N()) {
            notifyInitSuccess(device, caseInfo);
            return;
        }
        // With no online flash the init fails as storage offline, and no cache entry is created.
        SDCardBean frontFlash = cmdHelper.getOnlineFlash(device);
        if (frontFlash == null) {
            notifyInitFail(device, new BaseError(ErrorCode.SUB_ERR_STORAGE_OFFLINE));
            return;
        }
        int index = frontFlash.getIndex();
        // A screen-saver listing failure fails init; a wallpaper listing failure does not.
        loadFiles(device, File.createRootFolder(index), 1, pageSize, 7, "VIE",
                new ArrayList<>(), caseInfo, new OnRcspActionCallback<List<RegFile>>() {
                    @Override
                    public void onSuccess(BluetoothDevice device, List<RegFile> message) {
                        JL_Log.d(tag, "tryToReadResources", "onSuccess FUNC_SCREEN_SAVERS ---> " + message.size());
                        ChargingCaseOpImpl.this.loadFiles(device, File.createRootFolder(index), 1, pageSize,
                                5, "csbg", new ArrayList<>(),
                                caseInfo, new OnRcspActionCallback<List<RegFile>>() {
                                    @Override
                                    public void onSuccess(BluetoothDevice device, List<RegFile> message) {
                                        JL_Log.d(tag, "tryToReadResources", "onSuccess FUNC_WALLPAPERS ---> " + message.size());
                                        // Success is routed through onError with code 0, so that
                                        // both wallpaper outcomes end in notifyInitSuccess.
                                        onError(device, new BaseError(0));
                                    }

                                    @Override
                                    public void onError(BluetoothDevice device, BaseError error) {
                                        JL_Log.w(tag, "tryToReadResources", "browseWallPapers#onError ---> " + error);
                                        notifyInitSuccess(device, caseInfo);
                                    }
                                });

                    }

                    @Override
                    public void onError(BluetoothDevice device, BaseError error) {
                        JL_Log.w(tag, "tryToReadResources", "browseScreenSavers#onError ---> " + error);
                        notifyInitFail(device, error);
                    }
                });
    }

    /**
     * Deletes the queued files one at a time by recursion, removing the head of the list on each
     * call. An empty list ends with onFinish. Each file first goes through
     * cmdHelper.startDeleteFile and then a cluster-based delete in FileOpImpl. Any failure stops
     * the remaining deletions and still ends with onFinish.
     */
    public final void deleteFiles(BluetoothDevice device, List<FileStruct> list, DeleteCallback callback) {
        if (list.isEmpty()) {
            if (null != callback) {
                callback.onFinish();
            }
            return;
        }
        FileStruct itemStruct = list.remove(0);
        // The device-side path is the file name under the root, for example "/VIE_CST01" for a
        // file named VIE_CST01.
        String path = "/" + itemStruct.getName();
        cmdHelper.startDeleteFile(device, path, new OnRcspActionCallback<Boolean>() {
            private boolean hasError = false;

            @Override
            public void onError(BluetoothDevice device, BaseError error) {
                // If the preparatory step fails, the error is reported against this item and the
                // sequence ends here. The rest of the list is not attempted.
                if (null != callback) {
                    callback.onError(error.getSubCode(), itemStruct);
                    callback.onFinish();
                }
            }

            @Override
            public void onSuccess(BluetoothDevice device, Boolean message) {
                // The actual removal is done by cluster for this single FileStruct. Its events are
                // passed to the caller's callback, apart from onFinish, which drives the next
                // step.
                fileOp.deleteFile(new DeleteFileByClusterParam(device, new FileStruct[]{itemStruct}), new DeleteCallback() {
                    @Override
                    public void onError(int code, FileStruct file) {
                        hasError = true;
                        if (null != callback) {
                            callback.onError(code, file);
                        }
                    }

                    @Override
                    public void onSuccess(FileStruct file) {
                        // Only one file is deleted per call, so the last event decides whether the
                        // sequence goes on.
                        hasError = false;
                        if (null != callback) {
                            callback.onSuccess(file);
                        }
                    }

                    @Override
                    public void onFinish() {
                        // After an error, the remaining list is cleared, so the recursive call
                        // sees it empty and just calls onFinish. For example, with A, B and C: A
                        // succeeds, B fails, and C is never tried.
                        if (hasError) {
                            hasError = false;
                            list.clear();
                        }
                        deleteFiles(device, list, callback);
                    }
                });
            }
        });
    }

    /**
     * Fans charging-case events out to all registered OnChargingCaseListener instances through
     * CbBasicHelper.postCbEvent, using the handler passed in. The enclosing class builds it with
     * its uiHandler.
     */
    public static class CallbackManager extends CbBasicHelper<OnChargingCaseListener> implements OnChargingCaseListener {

        public CallbackManager(Handler handler) {
            super(handler);
        }

        @Override
        public void onInit(BluetoothDevice device, int status) {
            final int code = status;
            // The values are captured in final locals, so the lambda delivers them when the posted
            // event runs later.
            postCbEvent(cb -> cb.onInit(device, code));
        }

        @Override
        public void onChargingCaseInfoChange(BluetoothDevice device, int status, ChargingCaseInfo caseInfo) {
            final int code = status;
            postCbEvent(cb -> cb.onChargingCaseInfoChange(device, code, caseInfo));
        }

        @Override
        public void onChargingCaseEvent(BluetoothDevice device, SettingFunction setting) {
            final SettingFunction _setting = setting;
            postCbEvent(cb-> cb.onChargingCaseEvent(device, _setting));
        }
    }
}
