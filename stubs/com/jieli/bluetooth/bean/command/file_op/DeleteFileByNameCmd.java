// Stand-in for the JieLi SDK's DeleteFileByNameCmd (opcode 35: deletes a device file by name), written from its callers.
package com.jieli.bluetooth.bean.command.file_op;

import com.jieli.bluetooth.bean.base.BaseParameter;
import com.jieli.bluetooth.bean.base.CommandWithParamAndResponse;
import com.jieli.bluetooth.bean.base.CommonResponse;

import java.nio.charset.StandardCharsets;

public class DeleteFileByNameCmd extends CommandWithParamAndResponse<DeleteFileByNameCmd.Param, DeleteFileByNameCmd.Response> {

    public DeleteFileByNameCmd(Param param) {
        super(35, DeleteFileByNameCmd.class.getSimpleName(), param);
    }

    public static class Param extends BaseParameter {
        private final String name;

        public Param(String name) {
            this.name = name;
            setParamData(name == null ? new byte[0] : name.getBytes(StandardCharsets.UTF_8));
        }

        public String getName() {
            return name;
        }
    }

    public static class Response extends CommonResponse {
    }
}
