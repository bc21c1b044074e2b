/*
 * Builds and parses the op-11 external-flash request for a file's information, keyed by path. The
 * flag is always 0 when built here, and the payload is the path bytes in the platform default
 * charset.
 */
package com.jieli.bluetooth.bean.parameter.flash;

/**
 * 获取指定文件的信息参数
 */
public class GetFlashFileInfoParam extends ExternalFlashIOCtrlParam {
    //文件路径
    private String filePath;

    public GetFlashFileInfoParam() {
        this("");
    }

    public GetFlashFileInfoParam(String filePath) {
        super(11, 0, filePath.getBytes());
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    @Override
    public int parseData(byte[] data) {
        int result = super.parseData(data);
        if (result <= 0) return 0;
        // Only an op-11 frame is accepted; any other op returns 0, even though the base has
        // already replaced op, flag and payload.
        if (getOp() != 11) return 0;
        byte[] payload = getPayload();
        if (payload.length == 0) {
            filePath = "";
            return result;
        }
        try {
            filePath = new String(payload);
            // trim strips surrounding whitespace and control characters, such as zero padding
            // after the path.
            filePath = filePath.trim();
        } catch (Exception e) {
            e.printStackTrace();
            filePath = "";
        }
        return result;
    }

    @Override
    public String toString() {
        return "GetFlashFileInfoParam{" +
                "filePath='" + filePath + '\'' +
                '}';
    }
}
