// Stand-in for the JieLi SDK's ID3MusicInfo (the ID3 tags of the playing song; an event payload nothing here reads), written from its callers.
package com.jieli.bluetooth.bean.device.music;

public class ID3MusicInfo {
}
