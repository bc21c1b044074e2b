// Stand-in for the JieLi SDK's GetDevConfigureCmd (opcode 217: reads the device configuration), written from its callers.
package com.jieli.bluetooth.bean.command.configuration;

import com.jieli.bluetooth.bean.base.CommandWithResponse;
import com.jieli.bluetooth.bean.base.CommonResponse;
import com.jieli.bluetooth.bean.configuration.DeviceConfiguration;
import com.jieli.bluetooth.bean.configuration.DongleConfiguration;
import com.jieli.bluetooth.bean.configuration.SoundBoxConfiguration;
import com.jieli.bluetooth.bean.configuration.TwsHeadsetConfiguration;

public class GetDevConfigureCmd extends CommandWithResponse<GetDevConfigureCmd.Response> {

    public GetDevConfigureCmd() {
        super(217, GetDevConfigureCmd.class.getSimpleName());
    }

    /**
     * [device type][version][payload]: type 1 is TWS earbuds, 2 a sound box, 3 a dongle, the
     * types the three configurations pass to DeviceConfiguration.
     */
    public static class Response extends CommonResponse {
        private DeviceConfiguration deviceConfiguration;

        public int parseData(byte[] data) {
            setRawData(data);
            if (data == null || data.length < 2) return 0;
            int type = data[0] & 0xFF;
            int version = data[1] & 0xFF;
            byte[] payload = new byte[data.length - 2];
            System.arraycopy(data, 2, payload, 0, payload.length);
            switch (type) {
                case 1:
                    deviceConfiguration = new TwsHeadsetConfiguration(version, payload);
                    break;
                case 2:
                    deviceConfiguration = new SoundBoxConfiguration(version, payload);
                    break;
                case 3:
                    deviceConfiguration = new DongleConfiguration(version, payload);
                    break;
                default:
                    return 0;
            }
            return data.length;
        }

        public DeviceConfiguration getDeviceConfiguration() {
            return deviceConfiguration;
        }

        @Override
        public String toString() {
            return "GetDevConfigureCmd.Response{" + deviceConfiguration + '}';
        }
    }
}
