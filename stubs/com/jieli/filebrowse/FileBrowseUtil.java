// Stand-in for the JieLi SDK's FileBrowseUtil (storage names), written from its callers.
package com.jieli.filebrowse;

public class FileBrowseUtil {

    /** The storage types DevStorageInfo gives each index, as names. */
    public static String getDevName(int index) {
        switch (index) {
            case 0:
                return "USB";
            case 1:
                return "SD_0";
            case 2:
                return "SD_1";
            case 4:
                return "LINE_IN";
            case 3:
            case 5:
            case 6:
                return "FLASH_" + index;
            default:
                return "DEV_" + index;
        }
    }
}
