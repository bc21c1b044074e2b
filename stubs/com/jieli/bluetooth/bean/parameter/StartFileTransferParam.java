// Stand-in for the JieLi SDK's StartFileTransferParam (a file transfer start: flags, length and path), written from its callers.
package com.jieli.bluetooth.bean.parameter;

import com.jieli.bluetooth.bean.base.BaseParameter;
import com.jieli.bluetooth.utils.CHexConver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * [flags][length 4 bytes][path], as FileTransferCmdHandler reads it; flag bit 0 asks a reply for
 * every data block.
 */
public class StartFileTransferParam extends BaseParameter {
    private final String path;
    private final int length;
    private boolean dataNeedResponse;

    public StartFileTransferParam(String path, int length) {
        this.path = path;
        this.length = length;
    }

    public StartFileTransferParam enableDataNeedResponse(boolean enable) {
        this.dataNeedResponse = enable;
        return this;
    }

    public boolean isDataNeedResponse() {
        return dataNeedResponse;
    }

    public String getPath() {
        return path;
    }

    public int getLength() {
        return length;
    }

    @Override
    public byte[] getParamData() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(dataNeedResponse ? 1 : 0);
        out.write(CHexConver.intToBigBytes(length), 0, 4);
        byte[] name = path == null ? new byte[0] : path.getBytes(StandardCharsets.UTF_8);
        out.write(name, 0, name.length);
        return out.toByteArray();
    }
}
