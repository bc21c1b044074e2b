/*
 * Static helpers shared across the Bluetooth code: a process-wide Context and main-thread Handler,
 * permission checks that depend on the Android version, null checks, and locale-fixed string
 * formatting. setMainContext must run before getMainContext, getMainHandler or the no-argument
 * permission checks return anything useful, since they read the static fields it fills. release
 * clears both fields again. The permission helpers treat a null context as no permission, except
 * isHasLocationPermission on Android 12 and later, which returns true without looking at the
 * context.
 */
package com.jieli.bluetooth.utils;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import androidx.core.app.ActivityCompat;

import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.interfaces.IDataOp;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;

import java.util.Calendar;
import java.util.Locale;

public class CommonUtil {
    /**
     * Shared by all callers; null until setMainContext and again after release.
     */
    public static Context context;
    public static Handler handler;

    public static void release() {
        if (handler != null) {
            // A null token removes every pending callback and message on the handler before it is
            // dropped.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (context != null) {
            context = null;
            System.gc();
        }
    }

    /**
     * Logs and forwards only when both device and error are non-null; with a null callback the
     * error is still logged.
     */
    public static <T> void callbackErrorEvent(String tag, String msg, OnRcspActionCallback<T> callback, BluetoothDevice device, BaseError error) {
        if (null == device || null == error) return;
        JL_Log.e(tag, msg, formatString("device(%s) ---> %s.", device, error));
        if (null != callback) {
            callback.onError(device, error);
        }
    }

    /**
     * 检查是否所有的参数都不为null
     *
     * @param objects 参数集合
     */
    public static void checkAllNotNull(Object... objects) {
        // Throws on the first null argument; passing no arguments does nothing, while a null array
        // itself throws when iterated.
        for (Object obj : objects) {
            checkNotNull(obj);
        }
    }

    /**
     * 检测是否有连接权限
     *
     * @param context 上下文
     * @return true：有，false：没有
     */
    public static boolean checkHasConnectPermission(Context context) {
        if (context == null) return false;
        // BLUETOOTH_CONNECT is a runtime permission only from Android 12 (API 31, S); below that
        // only a null context yields false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return checkHasPermission(context, Manifest.permission.BLUETOOTH_CONNECT);
        } else {
            return true;
        }
    }

    /**
     * 是否有权限
     *
     * @param context    上下文
     * @param permission 权限
     * @return true：有，false：没有
     */
    public static boolean checkHasPermission(Context context, String permission) {
        if (context == null) return false;
        return ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 检测是否有扫描权限
     *
     * @param context 上下文
     * @return true：有，false：没有
     */
    public static boolean checkHasScanPermission(Context context) {
        if (context == null) return false;
        // Same version split as checkHasConnectPermission, but checks BLUETOOTH_SCAN.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return checkHasPermission(context, Manifest.permission.BLUETOOTH_SCAN);
        } else {
            return true;
        }
    }

    /**
     * 检查是否为null
     *
     * @param t   T 参数
     * @param <T> 泛型
     * @return 参数
     */
    public static <T> T checkNotNull(T t) {
        if (t == null) {
            throw new NullPointerException();
        }
        return t;
    }

    public static byte[] convertDataModel(IDataOp op) {
        // A null op gives an empty array instead of null, so callers need no null check for that
        // case.
        if (op == null) return new byte[0];
        return op.toData();
    }

    public static String formatInt(int value) {
        // Prints the value in decimal and hex, e.g. 255 gives "255(0xFF)" and -1 gives
        // "-1(0xFFFFFFFF)".
        return formatString("%d(0x%X)", value, value);
    }

    public static String formatString(String pattern, Object... args) {
        // Locale.ENGLISH keeps digits and separators the same whatever the device locale is.
        return String.format(Locale.ENGLISH, pattern, args);
    }

    public static long getCurrentTime() {
        // Wall-clock epoch milliseconds, the same value System.currentTimeMillis gives at that
        // moment.
        return Calendar.getInstance().getTimeInMillis();
    }

    public static Context getMainContext() {
        return context;
    }

    public static Handler getMainHandler() {
        return handler;
    }

    /**
     * 是否存在该类型
     *
     * @param types 类型数组
     * @param type  类型
     * @return true：是，false：否
     */
    public static boolean hasType(int[] types, int type) {
        // Linear scan; a null or empty array gives false.
        if (types == null) return false;
        for (int mt : types) {
            if (type == mt) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否有定位权限
     *
     * @return true：有，false：没有
     */
    public static boolean isHasLocationPermission() {
        return isHasLocationPermission(context);
    }

    /**
     * 是否有权限
     *
     * @param context    上下文
     * @param permission 权限
     * @return true：有，false：没有
     */
    public static boolean isHasPermission(Context context, String permission) {
        return context != null && (ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * 是否有存储权限
     *
     * @return true：有，false：没有
     */
    public static boolean isHasStoragePermission() {
        return isHasStoragePermission(context);
    }

    public static void setMainContext(Context ctx) {
        // Throws NullPointerException on a null context before any field changes; the handler is
        // bound to the main looper, so work posted to it runs on the UI thread.
        context = CommonUtil.checkNotNull(ctx);
        CrashHandler.getInstance().init(context);
        handler = new Handler(context.getMainLooper());
    }

    @Override
    public void finalize() throws Throwable {
        release();
        super.finalize();
    }

    /**
     * 检查是否为null
     *
     * @param t       参数
     * @param message 提示语
     * @param <T>     泛型
     * @return 参数
     */
    public static <T> T checkNotNull(T t, String message) {
        // Same check as checkNotNull(T), but the exception carries message.
        if (t == null) {
            throw new NullPointerException(message);
        }
        return t;
    }

    /**
     * 是否有定位权限
     *
     * @param context 上下文
     * @return true：有，false：没有
     */
    public static boolean isHasLocationPermission(Context context) {
        // From Android 12 no location permission is checked, so true is returned even for a null
        // context; below it, either coarse or fine location is enough.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {//Android 12.0及以上;
            return true;
        } else {
            return isHasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                    || isHasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    /**
     * 是否有存储权限
     *
     * @param context 上下文
     * @return true：有，false：没有
     */
    public static boolean isHasStoragePermission(Context context) {
        // Either write or read external storage permission is enough; a null context gives false.
        return isHasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || isHasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }
}
