/*
 * Reads a file path from the payload of an external flash reply. The constructor stores the path's
 * bytes, in the platform default charset, as the payload. parseData lets the base class split off
 * the result byte and then decodes the rest back into a trimmed string.
 */
package com.jieli.bluetooth.bean.response.flash;

/**
 * flash文件信息回复类
 */
public class FlashFileResponse extends ExternalFlashIOCtrlResponse {
    private String filePath;

    public FlashFileResponse() {
        this(-1, "");
    }

    public FlashFileResponse(int result, String filePath) {
        // filePath must not be null, because getBytes is called on it before anything else.
        super(result, filePath.getBytes());
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    @Override
    public int parseData(byte[] data) {
        int ret = super.parseData(data);
        if (ret <= 0) return 0;
        byte[] pathBytes = getResponseData();
        // An empty payload sets an empty path without decoding.
        if (pathBytes.length == 0) {
            filePath = "";
            return ret;
        }
        try {
            // String.trim strips leading and trailing characters up to U+0020, which includes zero
            // padding bytes after the path.
            filePath = new String(pathBytes).trim();
        } catch (Exception e) {
            e.printStackTrace();
            filePath = "";
        }
        return ret;
    }

    @Override
    public String toString() {
        return "FlashFileResponse{" +
                "result=" + getResult() +
                ", filePath='" + filePath + '\'' +
                '}';
    }
}
