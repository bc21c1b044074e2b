// Stand-in for the JieLi SDK's DefaultAlarmBell (a bell the device offers for alarms; an event payload nothing here reads), written from its callers.
package com.jieli.bluetooth.bean.device.alarm;

public class DefaultAlarmBell {
}
