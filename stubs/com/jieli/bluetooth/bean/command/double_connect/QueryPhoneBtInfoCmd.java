// Stand-in for the JieLi SDK's QueryPhoneBtInfoCmd (opcode 49: asks which phones the earbuds are connected to), written from its callers.
package com.jieli.bluetooth.bean.command.double_connect;

import com.jieli.bluetooth.bean.base.BaseParameter;
import com.jieli.bluetooth.bean.base.CommandWithParamAndResponse;
import com.jieli.bluetooth.bean.base.CommonResponse;
import com.jieli.bluetooth.bean.device.double_connect.ConnectedBtInfo;
import com.jieli.bluetooth.bean.device.double_connect.DeviceBtInfo;

public class QueryPhoneBtInfoCmd extends CommandWithParamAndResponse<BaseParameter, QueryPhoneBtInfoCmd.Response> {

    public QueryPhoneBtInfoCmd(DeviceBtInfo info) {
        super(49, QueryPhoneBtInfoCmd.class.getSimpleName(), new BaseParameter().setParamData(info == null ? new byte[0] : info.toData()));
    }

    public static class Response extends CommonResponse {
        private ConnectedBtInfo connectedBtInfo;

        public int parseData(byte[] data) {
            setRawData(data);
            connectedBtInfo = new ConnectedBtInfo();
            return connectedBtInfo.parseData(data);
        }

        public ConnectedBtInfo getConnectedBtInfo() {
            return connectedBtInfo;
        }
    }
}
