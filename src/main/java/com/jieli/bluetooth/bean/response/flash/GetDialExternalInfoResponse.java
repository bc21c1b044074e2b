/*
 * Reads the path string from FlashFileResponse as a comma-separated message, taking the version
 * from the text before the first comma and the uuid from the text after it.
 */
package com.jieli.bluetooth.bean.response.flash;

/**
 * 获取表盘外置flash存储的信息回复类
 */
public class GetDialExternalInfoResponse extends FlashFileResponse {

    public GetDialExternalInfoResponse() {
        this(-1, "");
    }

    /**
     * 构造方法
     *
     * @param result   结果
     * @param filePath 表盘相关信息
     */
    public GetDialExternalInfoResponse(int result, String filePath) {
        super(result, filePath);
    }

    public String getMessage() {
        return getFilePath();
    }

    public String getUuid() {
        String message = getFilePath();
        // For example, "1.0,abc" gives uuid "abc". split drops trailing empty strings, so "1.0,"
        // yields one element and the uuid is "".
        if (message.contains(",")) {
            String[] data = message.split(",");
            if (data.length > 1) {
                return data[1];
            }
        }
        return "";
    }

    public String getVersion() {
        String message = getFilePath();
        // A message with no comma gives an empty version, even when it has text; "1.0" alone
        // returns "".
        if (message.contains(",")) {
            String[] data = message.split(",");
            if (data.length > 0) {
                return data[0];
            }
        }
        return "";
    }
}
