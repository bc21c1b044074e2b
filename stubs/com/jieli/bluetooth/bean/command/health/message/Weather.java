// Stand-in for the JieLi SDK's Weather (a weather message for the charging case), written from its callers.
package com.jieli.bluetooth.bean.command.health.message;

/**
 * A BaseInfo of type MESSAGE_TYPE_WEATHER; its payload is kept as given.
 */
public class Weather extends BaseInfo {

    public Weather(byte[] data) {
        super(data);
    }

    public Weather(int version, byte[] payload) {
        super(MESSAGE_TYPE_WEATHER, version, payload);
    }
}
