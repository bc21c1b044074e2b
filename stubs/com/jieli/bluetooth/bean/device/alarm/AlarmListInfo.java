// Stand-in for the JieLi SDK's AlarmListInfo (the alarms of the device; an event payload nothing here reads), written from its callers.
package com.jieli.bluetooth.bean.device.alarm;

public class AlarmListInfo {
}
