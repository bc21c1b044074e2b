/*
 * Shared base for the Bluetooth implementations: it holds the context, the active BluetoothOption
 * and a main-looper Handler that carries timeout messages. Subclasses override handleTaskMessage
 * to react when a message scheduled by startTimeoutTask fires, and cancel it with removeTimeTask;
 * destroy drops every pending message. The checkBtEnvIsInvalid overloads return true, meaning the
 * caller should abort, when the device is null, the connect permission is missing or, if asked,
 * Bluetooth is off.
 */
package com.jieli.bluetooth.impl;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jieli.bluetooth.bean.BluetoothOption;
import com.jieli.bluetooth.tool.DeviceAddrManager;
import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.CommonUtil;
import com.jieli.bluetooth.utils.JL_Log;

/**
 * <p>
 * 功能描述：蓝牙接口实现的基类
 * </p>
 */
class BluetoothBase {
    protected final String TAG = getClass().getSimpleName();
    protected final Handler mHandler;
    protected final Context mContext;
    protected static final int OPERATION_TIMEOUT = 6 * 1000;//所有操作的默认超时时间
    protected BluetoothOption mBluetoothOption;


    public BluetoothBase(Context context) {
        this(context, null);
    }

    public BluetoothBase(Context context, BluetoothOption bluetoothOption) {
        // The callback is bound to this::handleTaskMessage, so subclass overrides receive the
        // timeout messages on the main thread.
        mHandler = new Handler(Looper.getMainLooper(), this::handleTaskMessage);
        mContext = CommonUtil.checkNotNull(context);
        // The first instance registers its context as the global main context when none is set
        // yet; DeviceAddrManager is initialised once in the same way.
        if (CommonUtil.getMainContext() == null)
            CommonUtil.setMainContext(context);
        if (!DeviceAddrManager.isInit()) {
            DeviceAddrManager.init(context);
        }
        // A null option is replaced by the default, so mBluetoothOption is non-null after
        // construction; setBluetoothOption keeps the same rule.
        this.mBluetoothOption = bluetoothOption != null ? bluetoothOption : BluetoothOption.createDefaultOption();
        JL_Log.d(TAG, "init", "clazz : " + this + " " + mBluetoothOption);
    }

    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        JL_Log.i(TAG, "destroy", "clazz : " + this);
    }

    public BluetoothOption getBluetoothOption() {
        return mBluetoothOption;
    }

    public Context getContext() {
        return mContext;
    }

    public BluetoothDevice getRemoteDevice(String address) {
        return BluetoothUtil.getRemoteDevice(address);
    }

    /**
     * Returning true tells the Handler the message is handled; subclasses call this after their
     * own switch.
     */
    public boolean handleTaskMessage(Message msg) {
        return true;
    }

    public boolean isBtConnectPermissionDenied() {
        return !CommonUtil.checkHasConnectPermission(getContext());
    }

    public boolean isBtScanPermissionDenied() {
        return !CommonUtil.checkHasScanPermission(getContext());
    }

    public void removeTimeTask(int what) {
        mHandler.removeMessages(what);
    }

    /**
     * Runs the task inline when already on the main looper, otherwise posts it; returns false for
     * a null task or when the post fails.
     */
    public boolean runInMainThread(Runnable runnable) {
        if (null == runnable) return false;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return true;
        }
        return mHandler.post(runnable);
    }

    public void setBluetoothOption(BluetoothOption bluetoothOption) {
        if (null == bluetoothOption) {
            bluetoothOption = BluetoothOption.createDefaultOption();
        }
        JL_Log.d(TAG, "setBluetoothOption", bluetoothOption.toString());
        this.mBluetoothOption = bluetoothOption;
    }

    public String printDeviceInfo(BluetoothDevice device) {
        return printDeviceInfo(device, true);
    }

    public String printDeviceInfo(BluetoothDevice device, boolean hasAddress) {
        return BluetoothUtil.printBtDeviceInfo(getContext(), device, hasAddress);
    }

    /**
     * Rescheduling the same what first removes the pending one, so at most one timeout per what is
     * alive; a non-null device travels as msg.obj.
     */
    public void startTimeoutTask(int what, BluetoothDevice device, long timeoutMs) {
        removeTimeTask(what);
        if (null == device) {
            mHandler.sendEmptyMessageDelayed(what, timeoutMs);
        } else {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(what, device), timeoutMs);
        }
    }

    public boolean checkBtEnvIsInvalid(String methodName) {
        return checkBtEnvIsInvalid(methodName, true);
    }

    public boolean checkBtEnvIsInvalid(String methodName, BluetoothDevice device) {
        return checkBtEnvIsInvalid(methodName, true, device);
    }

    public boolean checkBtEnvIsInvalid(String methodName, boolean needCheckBtOpen, BluetoothDevice device) {
        if (null == device) {
            JL_Log.d(TAG, methodName, "Invalid device.");
            return true;
        }
        return checkBtEnvIsInvalid(methodName, needCheckBtOpen);
    }

    /**
     * Connect permission is checked before the adapter state; passing needCheckBtOpen as false
     * lets a caller proceed while Bluetooth is off.
     */
    public boolean checkBtEnvIsInvalid(String methodName, boolean needCheckBtOpen) {
        if (isBtConnectPermissionDenied()) {
            JL_Log.w(TAG, methodName, "Missing Bluetooth Connect Permission.");
            return true;
        }
        if (needCheckBtOpen && !BluetoothUtil.isBluetoothEnable()) {
            JL_Log.w(TAG, methodName, "Bluetooth is off.");
            return true;
        }
        return false;
    }


}
