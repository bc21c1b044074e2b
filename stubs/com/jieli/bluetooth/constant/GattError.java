// Stand-in for the JieLi SDK's GattError (names of GATT connection errors), written from its callers.
package com.jieli.bluetooth.constant;

public class GattError {

    /** Names the common status values of BluetoothGattCallback.onConnectionStateChange. */
    public static String parseConnectionError(int status) {
        switch (status) {
            case 0:
                return "GATT_SUCCESS";
            case 8:
                return "GATT_CONN_TIMEOUT";
            case 19:
                return "GATT_CONN_TERMINATE_PEER_USER";
            case 22:
                return "GATT_CONN_TERMINATE_LOCAL_HOST";
            case 62:
                return "GATT_CONN_FAIL_ESTABLISH";
            case 133:
                return "GATT_ERROR";
            case 257:
                return "GATT_FAILURE";
            default:
                return "UNKNOWN (" + status + ")";
        }
    }
}
