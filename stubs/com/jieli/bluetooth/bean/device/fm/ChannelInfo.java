// Stand-in for the JieLi SDK's ChannelInfo (a saved FM channel; an event payload nothing here reads), written from its callers.
package com.jieli.bluetooth.bean.device.fm;

public class ChannelInfo {
}
