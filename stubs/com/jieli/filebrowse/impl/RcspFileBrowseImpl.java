// Stand-in for the JieLi SDK's RcspFileBrowseImpl (file browse requests sent as RCSP commands), written from its callers.
package com.jieli.filebrowse.impl;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.file_op.DelDevFileCmd;
import com.jieli.bluetooth.bean.command.file_op.DeviceFormatCmd;
import com.jieli.bluetooth.bean.command.file_op.StartFileBrowseCmd;
import com.jieli.bluetooth.bean.parameter.DelDevFileParam;
import com.jieli.bluetooth.bean.parameter.StartFileBrowseParam;
import com.jieli.bluetooth.impl.rcsp.RcspOpImpl;
import com.jieli.bluetooth.interfaces.bluetooth.RcspCommandCallback;
import com.jieli.filebrowse.bean.PathData;
import com.jieli.filebrowse.interfaces.FileBrowseOperator;
import com.jieli.filebrowse.interfaces.OperatCallback;

public class RcspFileBrowseImpl implements FileBrowseOperator {
    private final RcspOpImpl rcspOp;

    public RcspFileBrowseImpl(RcspOpImpl rcspOp) {
        this.rcspOp = rcspOp;
    }

    @Override
    public boolean dataHasPacket() {
        return false;
    }

    @Override
    public void sendPathDataCmd(PathData pathData, byte[] data, OperatCallback callback) {
        send(new StartFileBrowseCmd(new StartFileBrowseParam(pathData)), callback);
    }

    @Override
    public void deleteFile(int devHandler, byte fileType, int kind, boolean queryFolder, OperatCallback callback) {
        send(new DelDevFileCmd(new DelDevFileParam(devHandler, fileType, kind, queryFolder)), callback);
    }

    @Override
    public void formatDevice(int devHandler, OperatCallback callback) {
        send(new DeviceFormatCmd(new DeviceFormatCmd.Param(devHandler)), callback);
    }

    private void send(CommandBase command, OperatCallback callback) {
        rcspOp.sendRcspCommand(rcspOp.getConnectedDevice(), command, new RcspCommandCallback() {
            @Override
            public void onCommandResponse(BluetoothDevice device, CommandBase cmd) {
                if (callback == null) return;
                if (cmd.getStatus() == 0) {
                    callback.onSuccess();
                } else {
                    callback.onError(cmd.getStatus());
                }
            }

            @Override
            public void onErrCode(BluetoothDevice device, BaseError error) {
                if (callback != null) callback.onError(error.getSubCode());
            }
        });
    }
}
