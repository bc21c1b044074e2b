// Stand-in for the JieLi SDK's PlayModeInfo (the music play mode; an event payload nothing here reads), written from its callers.
package com.jieli.bluetooth.bean.device.music;

public class PlayModeInfo {
}
