// Stand-in for the JieLi SDK's EqPresetInfo (the EQ presets of the device; an event payload nothing here reads), written from its callers.
package com.jieli.bluetooth.bean.device.eq;

public class EqPresetInfo {
}
