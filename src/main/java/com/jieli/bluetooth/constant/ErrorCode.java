/*
 * Defines a two-level numbering of error codes and turns the codes into English messages. The
 * category codes ERR_NONE through ERR_AURACAST_BROADCAST take the values 0 to 7, with ERR_UNKNOWN
 * at -1. Each sub-code shifts its category left by 12 bits and ORs in a detail number in the low
 * 12 bits, so SUB_ERR_SEND_TIMEOUT is (3 << 12) | 0x7 = 0x3007 = 12295. Every detail number used
 * is below 0x1000, so errCode >> 12 gives the category back and errCode & 0xFFF gives the detail.
 * code2Msg is the one lookup: it has a message for ERR_NONE and for each sub-code declared here,
 * and formats any other value as an unknown error.
 */
package com.jieli.bluetooth.constant;

import com.jieli.bluetooth.utils.CommonUtil;

/**
 * 错误编码
 */
public class ErrorCode {
    /**
     * 成功
     */
    public static final int ERR_NONE = 0;
    /**
     * 常规错误
     */
    public static final int ERR_COMMON = 1;
    /**
     * 状态错误
     */
    public static final int ERR_STATUS = 2;
    /**
     * 通讯错误
     */
    public static final int ERR_COMMUNICATION = 3;
    /**
     * OTA错误
     */
    public static final int ERR_OTA = 4;
    /**
     * 其他错误
     */
    public static final int ERR_OTHER = 5;
    /**
     * 文件操作错误
     */
    public static final int ERR_FILE_OP = 6;
    /**
     * 广播错误
     */
    public static final int ERR_AURACAST_BROADCAST = 7;

    /**
     * 未知错误
     */
    public static final int ERR_UNKNOWN = -1;

    // ================ 常规错误 =======================
    /**
     * 参数错误
     */
    public static final int SUB_ERR_PARAMETER = (ERR_COMMON << 12) | 0x1;
    /**
     * BLE不支持
     */
    public static final int SUB_ERR_BLE_NOT_SUPPORT = (ERR_COMMON << 12) | 0x2;
    /**
     * 蓝牙未开启
     */
    public static final int SUB_ERR_BLUETOOTH_NOT_ENABLE = (ERR_COMMON << 12) | 0x3;
    /**
     * 取消蓝牙配对失败
     */
    public static final int SUB_ERR_BLUETOOTH_UN_PAIR_FAILED = (ERR_COMMON << 12) | 0x6;
    /**
     * A2DP未初始化
     */
    public static final int SUB_ERR_A2DP_NOT_INIT = (ERR_COMMON << 12) | 0x7;
    /**
     * A2DP连接失败
     */
    public static final int SUB_ERR_A2DP_CONNECT_FAILED = (ERR_COMMON << 12) | 0x8;
    /**
     * HFP未初始化
     */
    public static final int SUB_ERR_HFP_NOT_INIT = (ERR_COMMON << 12) | 0x9;
    /**
     * HFP连接失败
     */
    public static final int SUB_ERR_HFP_CONNECT_FAILED = (ERR_COMMON << 12) | 0xA;
    /**
     * BLE无服务
     */
    public static final int SUB_ERR_NO_SERVER = (ERR_COMMON << 12) | 0x10;
    /**
     * 操作失败
     */
    public static final int SUB_ERR_OP_FAILED = (ERR_COMMON << 12) | 0x11;
    /**
     * 反射调用失败
     */
    public static final int SUB_ERR_REFLECT_WAY = (ERR_COMMON << 12) | 0x14;
    /**
     * 缺少权限
     */
    public static final int SUB_ERR_NO_PERMISSION = (ERR_COMMON << 12) | 0x15;
    /**
     * 不支持的功能
     */
    public static final int SUB_ERR_UNSUPPORTED_FUNCTION = (ERR_COMMON << 12) | 0x16;
    /**
     * 功能模块未初始化
     */
    public static final int SUB_ERR_FUNC_NOT_INIT = (ERR_COMMON << 12) | 0x17;


    // ================ 状态错误 =======================
    /**
     * BLE连接失败
     */
    public static final int SUB_ERR_BLE_CONNECT_FAILED = (ERR_STATUS << 12) | 0x1;
    /**
     * 经典蓝牙连接断开失败
     */
    public static final int SUB_ERR_CLASSIC_BLUETOOTH_IS_CONNECTED = (ERR_STATUS << 12) | 0x5;
    /**
     * 远端设备未连接
     */
    public static final int SUB_ERR_REMOTE_DEVICE_DISCONNECT = (ERR_STATUS << 12) | 0x6;
    /**
     * 当前设备处于通话中
     */
    public static final int SUB_ERR_DEVICE_IN_CALL = (ERR_STATUS << 12) | 0x7;
    /**
     * 当前设备处于忙碌状态
     */
    public static final int SUB_ERR_DEVICE_IN_BUSY = (ERR_STATUS << 12) | 0x8;
    /**
     * 当前设备处于升级模式
     */
    public static final int SUB_ERR_DEVICE_IN_OTA = (ERR_STATUS << 12) | 0x9;
    /**
     * 与操作设备不匹配
     */
    public static final int SUB_ERR_USING_DEVICE_MISMATCH = (ERR_STATUS << 12) | 0xA;
    /**
     * 当前设备已连接
     */
    public static final int SUB_ERR_DEVICE_IS_CONNECTED = (ERR_STATUS << 12) | 0xB;

    // ================ 通讯错误 =======================
    /**
     * 连接超时
     */
    public static final int SUB_ERR_CONNECT_TIMEOUT = (ERR_COMMUNICATION << 12) | 0x1;
    /**
     * 发送数据失败
     */
    public static final int SUB_ERR_SEND_FAILED = (ERR_COMMUNICATION << 12) | 0x2;
    /**
     * 配对超时
     */
    public static final int SUB_ERR_PAIR_TIMEOUT = (ERR_COMMUNICATION << 12) | 0x3;
    /**
     * 数据格式异常
     */
    public static final int SUB_ERR_DATA_FORMAT = (ERR_COMMUNICATION << 12) | 0x4;
    /**
     * 解包错误
     */
    public static final int SUB_ERR_PARSE_DATA = (ERR_COMMUNICATION << 12) | 0x5;
    /**
     * SPP发送数据失败
     */
    public static final int SUB_ERR_SPP_WRITE_DATA_FAIL = (ERR_COMMUNICATION << 12) | 0x6;
    /**
     * 等待设备命令回复超时
     */
    public static final int SUB_ERR_SEND_TIMEOUT = (ERR_COMMUNICATION << 12) | 0x7;
    /**
     * 设备回复了一个错误包
     */
    public static final int SUB_ERR_RESPONSE_BAD_STATUS = (ERR_COMMUNICATION << 12) | 0x8;
    /**
     * 该设备不允许连接
     */
    public static final int SUB_ERR_NOT_ALLOW_CONNECT = (ERR_COMMUNICATION << 12) | 0x9;
    /**
     * 正在配对过程中
     */
    public static final int SUB_ERR_DEVICE_PAIRING = (ERR_COMMUNICATION << 12) | 0xA;
    /**
     * 经典蓝牙正在连接
     */
    public static final int SUB_ERR_EDR_CONNECTING = (ERR_COMMUNICATION << 12) | 0xB;
    /**
     * SPP连接中
     */
    public static final int SUB_ERR_SPP_CONNECTING = (ERR_COMMUNICATION << 12) | 0xC;
    /**
     * BLE正在连接
     */
    public static final int SUB_ERR_BLE_CONNECTING = (ERR_COMMUNICATION << 12) | 0xD;
    /**
     * 设备正在连接
     */
    public static final int SUB_ERR_DEVICE_CONNECTING = (ERR_COMMUNICATION << 12) | 0xE;
    /**
     * 设备回复错误命令
     */
    public static final int SUB_ERR_RESPONSE_BAD_RESULT = (ERR_COMMUNICATION << 12) | 0xF;
    /**
     * 操作超时
     */
    public static final int SUB_ERR_OPERATION_TIMEOUT = (ERR_COMMUNICATION << 12) | 0x10;
    /**
     * 正在操作中
     */
    public static final int SUB_ERR_OPERATION_IN_PROGRESS = (ERR_COMMUNICATION << 12) | 0x11;
    /**
     * 设备存储掉线
     */
    public static final int SUB_ERR_STORAGE_OFFLINE = (ERR_COMMUNICATION << 12) | 0x12;
    /**
     * 数据校验失败
     */
    public static final int SUB_ERR_CRC_CHECK = (ERR_COMMUNICATION << 12) | 0x13;
    /**
     * 丢失数据
     */
    public static final int SUB_ERR_MISSING_DATA = (ERR_COMMUNICATION << 12) | 0x14;
    /**
     * 数据超出范围
     */
    public static final int SUB_ERR_DATA_OVER_LIMIT = (ERR_COMMUNICATION << 12) | 0x15;
    /**
     * 缺少存储空间
     */
    public static final int SUB_ERR_INSUFFICIENT_SPACE = (ERR_COMMUNICATION << 12) | 0x16;
    /**
     * 重命名文件失败
     */
    public static final int SUB_ERR_RENAME_FILE = (ERR_COMMUNICATION << 12) | 0x17;
    /**
     * 写数据失败
     */
    public static final int SUB_ERR_WRITE_DATA = (ERR_COMMUNICATION << 12) | 0x18;
    /**
     * 取消操作
     */
    public static final int SUB_ERR_OPERATION_CANCEL = (ERR_COMMUNICATION << 12) | 0x19;
    /**
     * 数据类型不匹配
     */
    public static final int SUB_ERR_DATA_TYPE_NOT_MATCH = (ERR_COMMUNICATION << 12) | 0x1A;
    
    
    // ================ OTA错误 ======================
    /**
     * OTA失败
     */
    public static final int SUB_ERR_OTA_FAILED = (ERR_OTA << 12) | 0x01;


    // ================ 其他错误 =======================
    /**
     * IO异常
     */
    public static final int SUB_ERR_IO_EXCEPTION = (ERR_OTHER << 12) | 0x02;
    /**
     * 认证设备失败
     */
    public static final int SUB_ERR_AUTH_DEVICE = (ERR_OTHER << 12) | 0x01;
    /**
     * 开始认证设备失败
     */
    public static final int SUB_ERR_START_AUTH_DEVICE = (ERR_OTHER << 12) | 0x03;

    // ================ 文件操作错误 =====================
    /**
     * 文件数据加载完成
     */
    public static final int SUB_ERR_FILE_LOAD_COMPLETE = (ERR_FILE_OP << 12) | 0x00;
    /**
     * 文件夹层级太深
     */
    public static final int SUB_ERR_FOLDER_TOO_DEEP = (ERR_FILE_OP << 12) | 0x01;
    /**
     * 未找到数据
     */
    public static final int SUB_ERR_NOT_FOUND_DATA = (ERR_FILE_OP << 12) | 0x02;
    /**
     * 文件与存储器不匹配
     */
    public static final int SUB_ERR_FILE_STORAGE_NOT_MATCH = (ERR_FILE_OP << 12) | 0x03;


    // ================ 广播错误 =======================
    /**
     * 错误的广播名
     */
    public static final int SUB_ERR_BROADCAST_NAME = (ERR_AURACAST_BROADCAST << 12) | 0x00;
    /**
     * 错误的广播地址
     */
    public static final int SUB_ERR_BROADCAST_ADDRESS = (ERR_AURACAST_BROADCAST << 12) | 0x01;
    /**
     * 错误的广播ID
     */
    public static final int SUB_ERR_BROADCAST_ID = (ERR_AURACAST_BROADCAST << 12) | 0x02;
    /**
     * 错误的广播码
     */
    public static final int SUB_ERR_BAD_CODE = (ERR_AURACAST_BROADCAST << 12) | 0x03;
    /**
     * 周期广播同步失败
     */
    public static final int SUB_ERR_SYNC_FAILED = (ERR_AURACAST_BROADCAST << 12) | 0x04;
    /**
     * 周期广播同步超时
     */
    public static final int SUB_ERR_SYNC_TIMEOUT = (ERR_AURACAST_BROADCAST << 12) | 0x05;
    /**
     * 周期广播未同步
     */
    public static final int SUB_ERR_PA_NOT_SYNC = (ERR_AURACAST_BROADCAST << 12) | 0x06;

    /**
     * Looks the code up in one switch and returns the matching fixed message, so the caller gets a
     * String for any int; values with no case go to the default branch. Only exact matches count,
     * because the code is not split into category and detail first. An unused detail in a known
     * category, such as (ERR_COMMON << 12) | 0x4 = 4100, is therefore reported as unknown rather
     * than as a common error.
     */
    public static String code2Msg(int errCode) {
        String msg;
        // Every case label is a compile-time constant built from the shifts above, and Java
        // rejects two equal labels in one switch. A new sub-code that reuses an existing category
        // and detail therefore fails to compile once it gets a case here. The order of the cases
        // has no effect on which branch runs.
        switch (errCode) {
            // ERR_NONE is the only category code with its own message. The other bare categories,
            // such as ERR_COMMON = 1, are far below the smallest sub-code, 0x1001 = 4097, so they
            // match no case and reach the default branch.
            case ERR_NONE:
                msg = "Success.";
                break;
            // Common-category codes lie between 0x1001 and 0x1017, and SUB_ERR_PARAMETER is (1 <<
            // 12) | 0x1 = 4097. The detail numbers skip values such as 0x4, 0x5 and 0x12, so those
            // codes have no message of their own.
            case SUB_ERR_PARAMETER:
                msg = "Parameter error.";
                break;
            case SUB_ERR_BLE_NOT_SUPPORT:
                msg = "BLE does not support.";
                break;
            case SUB_ERR_BLUETOOTH_NOT_ENABLE:
                msg = "Bluetooth not open.";
                break;
            case SUB_ERR_A2DP_NOT_INIT:
                msg = "a2dp not initialization.";
                break;
            case SUB_ERR_A2DP_CONNECT_FAILED:
                msg = "a2dp connect failed.";
                break;
            case SUB_ERR_HFP_NOT_INIT:
                msg = "hfp not initialization.";
                break;
            case SUB_ERR_HFP_CONNECT_FAILED:
                msg = "hfp connect failed.";
                break;
            // The un-pair code has detail 0x6, so its value 0x1006 is lower than that of the HFP
            // cases above it. This ordering, like the other out-of-order cases further down,
            // changes nothing in the lookup.
            case SUB_ERR_BLUETOOTH_UN_PAIR_FAILED:
                msg = "Cancel Bluetooth pairing failed";
                break;
            case SUB_ERR_NO_SERVER:
                msg = "ble no server.";
                break;
            case SUB_ERR_OP_FAILED:
                msg = "operation failed.";
                break;
            case SUB_ERR_REFLECT_WAY:
                msg = "The call to the reflection interface failed.";
                break;
            case SUB_ERR_NO_PERMISSION:
                msg = "None permission.";
                break;
            case SUB_ERR_FUNC_NOT_INIT:
                msg = "Function module not initialized.";
                break;
            case SUB_ERR_UNSUPPORTED_FUNCTION:
                msg = "Unsupported Feature.";
                break;
            // Status-category codes start at 0x2000, and this one is (2 << 12) | 0x5 = 0x2005 =
            // 8197. Callers see a classic Bluetooth disconnect failure for this code.
            case SUB_ERR_CLASSIC_BLUETOOTH_IS_CONNECTED:
                msg = "Failed to disconnect classic Bluetooth.";
                break;
            case SUB_ERR_REMOTE_DEVICE_DISCONNECT:
                msg = "The remote device is not connected.";
                break;
            case SUB_ERR_DEVICE_IN_CALL:
                msg = "The device is in talk mode.";
                break;
            case SUB_ERR_DEVICE_IN_BUSY:
                msg = "The device is busy.";
                break;
            case SUB_ERR_DEVICE_IN_OTA:
                msg = "The device is in upgrade mode.";
                break;
            case SUB_ERR_USING_DEVICE_MISMATCH:
                msg = "Mismatch with operating device.";
                break;
            case SUB_ERR_DEVICE_IS_CONNECTED:
                msg = "Device already connected.";
                break;
            // Communication-category codes run without gaps from this connection timeout at 0x3001
            // to the data type mismatch at 0x301A. The first one is (3 << 12) | 0x1 = 12289.
            case SUB_ERR_CONNECT_TIMEOUT:
                msg = "Connection timeout";
                break;
            case SUB_ERR_SEND_FAILED:
                msg = "Failed to send data.";
                break;
            case SUB_ERR_PAIR_TIMEOUT:
                msg = "Pairing timeout.";
                break;
            case SUB_ERR_DATA_FORMAT:
                msg = "Data format exception.";
                break;
            case SUB_ERR_PARSE_DATA:
                msg = "Unpacking error.";
                break;
            case SUB_ERR_SPP_WRITE_DATA_FAIL:
                msg = "Failure to send data through SPP.";
                break;
            // This timeout, 0x3007, is for waiting on the device's reply. It is a separate value
            // from SUB_ERR_OPERATION_TIMEOUT at 0x3010, with its own message, so a caller that
            // needs to tell the two apart must compare the full code.
            case SUB_ERR_SEND_TIMEOUT:
                msg = "Time out to wait for device reply command.";
                break;
            case SUB_ERR_RESPONSE_BAD_STATUS:
                msg = "Device reply a bad status.";
                break;
            case SUB_ERR_NOT_ALLOW_CONNECT:
                msg = "The device is not allowed to connect.";
                break;
            case SUB_ERR_DEVICE_PAIRING:
                msg = "In the process of matching.";
                break;
            case SUB_ERR_EDR_CONNECTING:
                msg = "Classic Bluetooth is connecting.";
                break;
            case SUB_ERR_SPP_CONNECTING:
                msg = "SPP is Connecting.";
                break;
            case SUB_ERR_BLE_CONNECTING:
                msg = "BLE is Connecting.";
                break;
            case SUB_ERR_DEVICE_CONNECTING:
                msg = "Device is Connecting.";
                break;
            case SUB_ERR_RESPONSE_BAD_RESULT:
                msg = "Device reply a bad result.";
                break;
            case SUB_ERR_OPERATION_TIMEOUT:
                msg = "Operation timeout.";
                break;
            case SUB_ERR_OPERATION_IN_PROGRESS:
                msg = "Operation in progress.";
                break;
            case SUB_ERR_STORAGE_OFFLINE:
                msg = "Storage offline.";
                break;
            case SUB_ERR_CRC_CHECK:
                msg = "Data CRC validation failed.";
                break;
            case SUB_ERR_MISSING_DATA:
                msg = "Missing data.";
                break;
            case SUB_ERR_DATA_OVER_LIMIT:
                msg = "Data out of limit.";
                break;
            case SUB_ERR_INSUFFICIENT_SPACE:
                msg = "Insufficient space.";
                break;
            case SUB_ERR_RENAME_FILE:
                msg = "Failed to rename file.";
                break;
            case SUB_ERR_WRITE_DATA:
                msg = "Device failed to write data.";
                break;
            case SUB_ERR_OPERATION_CANCEL:
                msg = "Operation canceled";
                break;
            case SUB_ERR_DATA_TYPE_NOT_MATCH:
                msg = "Data type mismatch";
                break;
            // The OTA category has a single sub-code, (4 << 12) | 0x01 = 0x4001 = 16385.
            case SUB_ERR_OTA_FAILED:
                msg = "OTA failure.";
                break;
            // The other-category cases are listed by name, not by value: the IO code is 0x5002,
            // while the two authentication codes are 0x5001 and 0x5003.
            case SUB_ERR_IO_EXCEPTION:
                msg = "IO exception.";
                break;
            case SUB_ERR_AUTH_DEVICE:
                msg = "Authentication device failed.";
                break;
            case SUB_ERR_START_AUTH_DEVICE:
                msg = "Starting device authentication failed.";
                break;
            // Detail 0x00 gives (6 << 12) | 0x00 = 0x6000 = 24576, which is a different value from
            // ERR_FILE_OP (6). The message reports that file data has loaded, so a non-zero code
            // does not always map to a failure message.
            case SUB_ERR_FILE_LOAD_COMPLETE:
                msg = "The file data is loaded.";
                break;
            case SUB_ERR_FOLDER_TOO_DEEP:
                msg = "Folders are too deep.";
                break;
            case SUB_ERR_NOT_FOUND_DATA:
                msg = "Data not found.";
                break;
            case SUB_ERR_FILE_STORAGE_NOT_MATCH:
                msg = "The file does not match the memory.";
                break;
            // SUB_ERR_BLE_CONNECT_FAILED belongs to the status category, (2 << 12) | 0x1 = 0x2001,
            // even though its case comes after the file codes.
            case SUB_ERR_BLE_CONNECT_FAILED:
                msg = "Failed to connect BLE.";
                break;
            // Broadcast codes also start at detail 0x00, so this first one is 7 << 12 = 0x7000 =
            // 28672. The last one, for a periodic broadcast that is not synchronized, is 0x7006.
            case SUB_ERR_BROADCAST_NAME:
                msg = "Wrong Broadcast Name.";
                break;
            case SUB_ERR_BROADCAST_ADDRESS:
                msg = "Wrong Broadcast Address.";
                break;
            case SUB_ERR_BROADCAST_ID:
                msg = "Wrong Broadcast ID.";
                break;
            case SUB_ERR_BAD_CODE:
                msg = "Bad Broadcast Code.";
                break;
            case SUB_ERR_SYNC_FAILED:
                msg = "Periodic Broadcast synchronization failed.";
                break;
            case SUB_ERR_SYNC_TIMEOUT:
                msg = "Periodic broadcast synchronization timeout.";
                break;
            case SUB_ERR_PA_NOT_SYNC:
                msg = "Periodic broadcast is not synchronized.";
                break;
            // This branch is reached by ERR_UNKNOWN, by the bare category codes 1 to 7, and by any
            // value without a case, such as -1 or 0x1004.
            default:
                // Builds the fallback text by passing the %d pattern and the raw code to
                // CommonUtil.formatString.
                msg = CommonUtil.formatString("Unknown error : %d.", errCode);
                break;
        }
        // Each branch assigns msg before its break, which Java's definite-assignment check
        // requires before this return. A new case that breaks without assigning msg would not
        // compile.
        return msg;
    }
}
