// Stand-in for the JieLi SDK's AlarmBean (an alarm of the device; an event payload nothing here reads), written from its callers.
package com.jieli.bluetooth.bean.device.alarm;

public class AlarmBean {
}
