/*
 * Sends external-flash control commands to a charging case through the RCSP operator and turns
 * each reply into a result for the caller's callback. The dial and wallpaper queries read a file
 * path from the reply. They resolve it through the file operator to a ResourceInfo, using the
 * online flash storage and the folder the browser currently holds, with its CRC taken from the
 * cached case info for that device. The file-info query passes the typed reply through, and the
 * two delete commands report only a boolean outcome. The helper keeps no state of its own beyond
 * the operators and the shared case-info map given to it.
 */
package com.jieli.bluetooth.impl.rcsp.charging_case;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.charging_case.ChargingCaseInfo;
import com.jieli.bluetooth.bean.command.external_flash.ExternalFlashIOCtrlCmd;
import com.jieli.bluetooth.bean.response.flash.ExternalFlashIOCtrlResponse;
import com.jieli.bluetooth.bean.response.flash.FlashFileResponse;
import com.jieli.bluetooth.bean.response.flash.GetFlashFileInfoResponse;
import com.jieli.bluetooth.bean.settings.v0.ResourceInfo;
import com.jieli.bluetooth.impl.rcsp.RcspOpImpl;
import com.jieli.bluetooth.impl.rcsp.file.FileOpImpl;
import com.jieli.bluetooth.interfaces.rcsp.callback.BooleanFlashOpCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.BooleanRcspActionCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.CustomFlashOpCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.IResponseParser;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;
import com.jieli.bluetooth.utils.JL_Log;
import com.jieli.filebrowse.bean.File;
import com.jieli.filebrowse.bean.Folder;
import com.jieli.filebrowse.bean.SDCardBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 充电舱命令助手
 */
class ChargingCaseCmdHelper {
    public final String className = getClass().getSimpleName();
    public final RcspOpImpl rcspOp;
    public final FileOpImpl fileOp;
    /**
     * Keyed by the device's Bluetooth address, as getChargingCaseInfo shows. The constructor
     * stores the caller's map itself, so entries added or removed elsewhere are seen here.
     */
    public final Map<String, ChargingCaseInfo> chargingCaseInfos;

    public ChargingCaseCmdHelper(RcspOpImpl rcspOp, FileOpImpl fileOp, Map<String, ChargingCaseInfo> chargingCaseInfos) {
        this.rcspOp = rcspOp;
        this.fileOp = fileOp;
        this.chargingCaseInfos = chargingCaseInfos;
    }

    /**
     * 获取正在使用的表盘信息
     * @param device 充电舱设备对象
     * @param callback 结果回调
     */
    public void getUsingDial(BluetoothDevice device, OnRcspActionCallback<ResourceInfo> callback) {
        // The parser yields a ResourceInfo only when the reply is a FlashFileResponse and its path
        // resolves in the browsed flash folder; otherwise obtainResult returns null.
        rcspOp.sendRcspCommand(device, ExternalFlashIOCtrlCmd.buildGetUsingDialInfoCmd(),
                new CustomFlashOpCallback(className, "getUsingDial", callback, new IResponseParser<ResourceInfo>() {
                    @Override
                    public int hasResult(BluetoothDevice device, CommandBase cmd) {
                        return 0;
                    }

                    @Override
                    public ResourceInfo obtainResult(BluetoothDevice device, CommandBase cmd) {
                        if(cmd instanceof ExternalFlashIOCtrlCmd){
                            ExternalFlashIOCtrlResponse response = ((ExternalFlashIOCtrlCmd) cmd).getResponse();
                            if (response instanceof FlashFileResponse) {
                                String path = ((FlashFileResponse) response).getFilePath();
                                JL_Log.d(className, "getUsingDial", "onSuccess --> " + path);
                                // This can still be null when no flash storage is online, no
                                // folder has been read, or the folder has no child at this path.
                                return findResourceByPath(device, path);
                            }
                        }
                        return null;
                    }
                }));
    }

    /**
     * 获取壁纸资源信息
     * @param device 充电舱设备对象
     * @param source 源壁纸资源信息
     * @param callback 结果回调
     */
    public void getDialBgInfo(BluetoothDevice device, ResourceInfo source, OnRcspActionCallback<ResourceInfo> callback) {
        // source must be non-null, since its file path is read before the command is built; only
        // that path is sent.
        rcspOp.sendRcspCommand(device, ExternalFlashIOCtrlCmd.buildGetDialBgInfoCmd(source.getFilePath()),
                new CustomFlashOpCallback(className, "getDialBgInfo", callback, new IResponseParser<ResourceInfo>() {
                    @Override
                    public int hasResult(BluetoothDevice device, CommandBase cmd) {
                        return 0;
                    }

                    @Override
                    public ResourceInfo obtainResult(BluetoothDevice device, CommandBase cmd) {
                        if (cmd instanceof ExternalFlashIOCtrlCmd) {
                            ExternalFlashIOCtrlResponse response = ((ExternalFlashIOCtrlCmd) cmd).getResponse();
                            if (response instanceof FlashFileResponse) {
                                String path = ((FlashFileResponse) response).getFilePath();
                                JL_Log.d(className, "getDialBgInfo", "onSuccess --> " + path);
                                return findResourceByPath(device, path);
                            }
                        }
                        return null;
                    }
                }));
    }

    /**
     * 获取文件信息
     * @param device 充电舱设备对象
     * @param path 文件路径
     * @param callback 结果回调
     */
    public void getFileInfo(BluetoothDevice device, String path, OnRcspActionCallback<GetFlashFileInfoResponse> callback) {
        rcspOp.sendRcspCommand(device, ExternalFlashIOCtrlCmd.buildGetFileInfoCmd(path),
                new CustomFlashOpCallback(className, "getFileInfo", callback, new IResponseParser<GetFlashFileInfoResponse>() {
                    @Override
                    public int hasResult(BluetoothDevice device, CommandBase cmd) {
                        return 0;
                    }

                    @Override
                    public GetFlashFileInfoResponse obtainResult(BluetoothDevice device, CommandBase cmd) {
                        if (cmd instanceof ExternalFlashIOCtrlCmd) {
                            ExternalFlashIOCtrlResponse response = ((ExternalFlashIOCtrlCmd) cmd).getResponse();
                            // Any other reply type, including a plain ExternalFlashIOCtrlResponse,
                            // gives a null result instead of a cast failure.
                            if (response instanceof GetFlashFileInfoResponse) {
                                GetFlashFileInfoResponse fileInfoResponse = (GetFlashFileInfoResponse) response;
                                JL_Log.d(className, "getFileInfo", "onSuccess --> " + fileInfoResponse);
                                return fileInfoResponse;
                            }
                        }
                        return null;
                    }
                }));
    }

    /**
     * 开始删除文件
     * @param device 充电舱设备对象
     * @param path 文件路径
     * @param callback 结果回调
     */
    public void startDeleteFile(BluetoothDevice device, String path, OnRcspActionCallback<Boolean> callback) {
        rcspOp.sendRcspCommand(device, ExternalFlashIOCtrlCmd.buildDeleteFileStartCmd(path),
                new BooleanFlashOpCallback(className, "startDeleteFile", callback));
    }

    /**
     * 停止删除文件
     * @param device 充电舱设备对象
     * @param callback 结果回调
     */
    public void stopDeleteFile(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        // No path is sent with the stop command, unlike startDeleteFile.
        rcspOp.sendRcspCommand(device, ExternalFlashIOCtrlCmd.buildDeleteFileStopCmd(),
                new BooleanRcspActionCallback(className, "stopDeleteFile", callback));
    }

    /**
     * Returns the text after the last slash, e.g. "/dial/bg.jpg" gives "bg.jpg". A path with no
     * slash, such as "bg.jpg", or one ending in a slash, such as "/dial/", is returned unchanged,
     * and null stays null.
     */
    public final String getNameFromPath(final String path) {
        if (path == null) return null;
        int index = path.lastIndexOf("/");
        if (index == -1 || index + 1 == path.length()) {
            return path;
        }
        return path.substring(index + 1);
    }

    public final ChargingCaseInfo getChargingCaseInfo(BluetoothDevice device) {
        if (device == null) return null;
        // Null when no case info has been stored for this address yet.
        return chargingCaseInfos.get(device.getAddress());
    }

    /**
     * Returns 0 when there is no case info, no file, or no matching resource, so callers cannot
     * tell a missing entry from a stored CRC of 0. Screen savers are searched before wallpapers,
     * and the first entry whose path matches the file's relative path, ignoring case, supplies the
     * CRC.
     */
    public final short getResourceCrc(BluetoothDevice device, File file) {
        ChargingCaseInfo chargingCaseInfo = getChargingCaseInfo(device);
        if (chargingCaseInfo == null || file == null) {
            return 0;
        }
        short crc = 0;
        // A fresh list is built, so the two lists held by the case info are not changed by addAll.
        List<ResourceInfo> resources = new ArrayList<>(chargingCaseInfo.getScreenSavers());
        resources.addAll(chargingCaseInfo.getWallpapers());
        for (ResourceInfo resourceInfo : resources) {
            if (file.getRelativePath().equalsIgnoreCase(resourceInfo.getFilePath())) {
                crc = resourceInfo.getCrc();
                break;
            }
        }
        return crc;
    }

    /**
     * The device is only checked for null and is not passed on. The first storage entry that is
     * both flash and online is returned, in the order the browse manager reports them.
     */
    public SDCardBean getOnlineFlash(BluetoothDevice device) {
        if (device == null) return null;
        List<SDCardBean> sdCardBeans = fileOp.getOnlineStorage();
        if (sdCardBeans != null) {
            for (SDCardBean sdCardBean : sdCardBeans) {
                if (sdCardBean.isFlash() && sdCardBean.isOnline()) {
                    return sdCardBean;
                }
            }
        }
        return null;
    }

    /**
     * Chains online flash, then the browser's current folder, then the child at the given path,
     * and returns null at the first missing step. Only files in the folder the browser currently
     * holds can be found, so a path outside the last listed folder resolves to null.
     */
    public ResourceInfo findResourceByPath(BluetoothDevice device, String path) {
        SDCardBean flash = getOnlineFlash(device);
        if (flash == null) return null;
        Folder folder = fileOp.getCurrentFolder(flash);
        if (folder == null) return null;
        File file = folder.getChildFile(path);
        if (file == null) return null;
        // The resource combines the flash storage's device handler, the file's cluster, the CRC
        // from the cached case info, and the file's relative path.
        return new ResourceInfo(flash.getDevHandler(), file.getCluster(), getResourceCrc(device, file), file.getRelativePath());
    }
}
