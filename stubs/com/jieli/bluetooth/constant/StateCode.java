// Stand-in for the JieLi SDK's StateCode (labels of Auracast sync states), written from its callers.
package com.jieli.bluetooth.constant;

public class StateCode {

    /** AuracastBroadcast counts state 2 as synced; -1 means unknown. */
    public static String printSyncState(int state) {
        switch (state) {
            case -1:
                return "UNKNOWN";
            case 2:
                return "SYNCED";
            default:
                return "STATE(" + state + ")";
        }
    }
}
