// Stand-in for the JieLi SDK's MusicStatusInfo (the music player state; an event payload nothing here reads), written from its callers.
package com.jieli.bluetooth.bean.device.music;

public class MusicStatusInfo {
}
