// Stand-in for the JieLi SDK's MusicNameInfo (the name of the playing song; an event payload nothing here reads), written from its callers.
package com.jieli.bluetooth.bean.device.music;

public class MusicNameInfo {
}
