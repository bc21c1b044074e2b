/*
 * Builds and parses the op-5 external-flash command that deletes a file; the payload holds only
 * the path bytes in the platform default charset.
 */
package com.jieli.bluetooth.bean.parameter.flash;

/**
 * 删除指定文件参数
 */
public class DeleteFlashFileParam extends ExternalFlashIOCtrlParam {
    //文件路径
    private String filePath;

    public DeleteFlashFileParam() {
        // Flag 0 with an empty path yields an empty payload.
        this(0, "");
    }

    public DeleteFlashFileParam(String filePath) {
        this(1, filePath);
    }

    public DeleteFlashFileParam(int flag, String filePath) {
        super(5, flag, filePath.getBytes());
        this.filePath = filePath;
    }


    public String getFilePath() {
        return filePath;
    }

    @Override
    public int parseData(byte[] data) {
        int result = super.parseData(data);
        // Input that is null or shorter than two bytes returns 0, and so does any op other than 5.
        if (result <= 0) return 0;
        if (getOp() != 5) return 0;
        byte[] payload = getPayload();
        // An empty payload clears the path rather than keeping the previous one.
        if (payload.length == 0) {
            filePath = "";
            return result;
        }
        try {
            filePath = new String(payload);
            // trim strips surrounding whitespace and control characters, such as zero padding.
            filePath = filePath.trim();
        } catch (Exception e) {
            filePath = "";
        }
        return result;
    }

    @Override
    public String toString() {
        return "DeleteFlashFileParam{" +
                "Flag=" + getFlag() +
                ", filePath='" + filePath + '\'' +
                '}';
    }
}
