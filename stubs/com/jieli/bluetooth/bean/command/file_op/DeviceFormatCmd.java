// Stand-in for the JieLi SDK's DeviceFormatCmd (opcode 34: formats a device storage), written from its callers.
package com.jieli.bluetooth.bean.command.file_op;

import com.jieli.bluetooth.bean.base.BaseParameter;
import com.jieli.bluetooth.bean.base.CommandWithParamAndResponse;
import com.jieli.bluetooth.bean.base.CommonResponse;
import com.jieli.bluetooth.utils.CHexConver;

public class DeviceFormatCmd extends CommandWithParamAndResponse<DeviceFormatCmd.Param, DeviceFormatCmd.Response> {

    public DeviceFormatCmd(Param param) {
        super(34, DeviceFormatCmd.class.getSimpleName(), param);
    }

    public static class Param extends BaseParameter {
        private final int devHandler;

        public Param(int devHandler) {
            this.devHandler = devHandler;
            setParamData(CHexConver.intToBigBytes(devHandler));
        }

        public int getDevHandler() {
            return devHandler;
        }
    }

    public static class Response extends CommonResponse {
        private final int result;

        public Response(int result) {
            this.result = result;
        }

        public int getResult() {
            return result;
        }
    }
}
