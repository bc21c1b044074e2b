// Stand-in for the JieLi SDK's DeviceFlag (which earbud of a pair), written from its callers.
package com.jieli.bluetooth.constant;

public enum DeviceFlag {
    /** The main (left) earbud. */
    DEVICE_FLAG_MAIN,
    /** The other (right) earbud. */
    DEVICE_FLAG_SUB
}
