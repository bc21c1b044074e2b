// Stand-in for the JieLi SDK's Constants (labels of audio types), written from its callers.
package com.jieli.bluetooth.constant;

public class Constants {

    public static String printAudioType(int type) {
        return "AudioType(" + type + ")";
    }
}
