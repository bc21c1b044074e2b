// Stand-in for the JieLi SDK's FmStatusInfo (the FM player state; an event payload nothing here reads), written from its callers.
package com.jieli.bluetooth.bean.device.fm;

public class FmStatusInfo {
}
